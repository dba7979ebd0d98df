package com.belnetia.teamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.df.global.Func1;
import com.belnetia.teamin.json.bean.MqttMsgData;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A message the broker pushes to Teamin/<device id>, as the MQTT client hands it to the service. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void clearListener() {
        MqttService.onRecvMqtt = null;
    }

    /**
     * Asserts exactly one broadcast was sent, so a missing or extra broadcast fails the test.
     */
    private static Intent lastBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void teamDataPullReachesTheScreenAndTheSyncReceiver() throws Exception {
        final MqttMsgData[] got = new MqttMsgData[1];
        MqttService.onRecvMqtt = new Func1<MqttMsgData>() {
            @Override
            public void run(MqttMsgData data) {
                got[0] = data;
            }
        };
        MqttService service = Robolectric.buildService(MqttService.class).create().get();

        service.messageArrived("Teamin/dev1", new MqttMessage(
                "{\"pulltype\":\"team.data.pull\",\"trigger\":\"eamsg.msg.memo\",\"params\":{\"zid\":\"g7\",\"uid\":\"u1\"}}"
                        .getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(got[0]);
        assertEquals("eamsg.msg.memo", got[0].trigger);
        // The group id comes from params.zid, here "g7".
        assertEquals("g7", got[0].getMsgGroupId());
        assertEquals(WakefullSyncEventReceiver.class.getName(), lastBroadcast().getComponent().getClassName());
    }

    @Test
    public void todoListPullAsksTheReceiverForThatGroupsTodos() throws Exception {
        MqttService service = Robolectric.buildService(MqttService.class).create().get();

        service.messageArrived("Teamin/dev1", new MqttMessage(
                "{\"pulltype\":\"team.todo.list\",\"params\":{\"zid\":\"g7\"}}".getBytes("UTF-8")));

        Intent sent = lastBroadcast();
        assertEquals(WakefullSyncEventReceiver.ACTION_TODO_LIST, sent.getAction());
        assertEquals("g7", sent.getStringExtra("group_id"));
    }
}
