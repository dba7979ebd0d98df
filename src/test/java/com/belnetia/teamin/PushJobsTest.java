package com.belnetia.teamin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.EditText;

import com.alvevex.pomelopush.Pomelo;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.UserInfo;
import com.belnetia.model.Var;
import com.belnetia.teamin.activity.AddMemberFromTelActivity;
import com.belnetia.teamin.activity.CreatePeopleActivity;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.json.bean.CreateGroupResult;
import com.belnetia.teamin.json.bean.MqttMsgData;
import com.belnetia.teamin.json.bean.SendMsgResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.df.Pack;
import com.df.apis.ActivityRefresh;
import com.df.apis.api;
import com.df.apis.ti_approve_flow_view;
import com.df.global.Func1;
import com.df.global.Func2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import kotlin.Unit;

/**
 * Pushes between two users of one team, each on a device of their own (the server pushes to the
 * device a user logged in from and skips the sender's): B signs up on device B, creates the team
 * and invites A; A then signs up on device A, so A is the app's user and Pomelo runs for A, while
 * B's MqttService stays subscribed to device B's topic.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Application app;
    private UserInfo b;

    @Before
    public void setUp() {
        app = Host.reset();
    }

    @After
    public void tearDown() {
        MqttService.onRecvMqtt = null;
        ActivityRefresh.INSTANCE.getApprove().remove(app);
        Var.clearUser(); // later tests start logged out
    }

    @Test
    public void messageFromAReachesBsMqttService() throws Exception {
        UserInfo a = twoUsersInOneTeam();
        final String[] zid = new String[1];
        ChatGroup.create(ChatGroup.getMemmberGroupData(b.uid), new IDataRes<CreateGroupResult>() {
            public void run(CreateGroupResult data, HttpRequestResult result) {
                zid[0] = data.getZid();
            }
        }, null);
        Host.runUntil(10000, () -> zid[0] != null);
        final MqttMsgData[] got = new MqttMsgData[1];
        MqttService.onRecvMqtt = new Func1<MqttMsgData>() {
            public void run(MqttMsgData data) {
                if ("eamsg.msg.send".equals(data.trigger))
                    got[0] = data;
            }
        };
        final SendMsgResult[] sent = new SendMsgResult[1];
        FooterActionListenerImp.sendNewMsg(app, "hello B", 0, zid[0], null, null, new Func2<Boolean, SendMsgResult>() {
            public void run(Boolean ok, SendMsgResult res) {
                sent[0] = res;
            }
        });
        Host.runUntil(30000, () -> got[0] != null && sent[0] != null);

        assertEquals(zid[0], got[0].getMsgGroupId());
        assertEquals(a.uid, got[0].getUid());
        assertEquals(sent[0].getMsgId(), got[0].getId());
    }

    @Test
    public void approvalStartedByBReachesAsPomeloListener() throws Exception {
        UserInfo a = twoUsersInOneTeam();
        final ti_approve_flow_view[] got = new ti_approve_flow_view[1];
        ActivityRefresh.INSTANCE.getApprove().put(app, ti -> {
            got[0] = ti;
            return Unit.INSTANCE;
        });
        final String[] started = new String[1];
        use(b);
        api.approveStart(b.peopleId, "", a.uid, "", "", "leave request", 0L, false, res -> {
            started[0] = res.failed() ? "failed: " + res.getMsg() : "ok";
            return Unit.INSTANCE;
        });
        Host.runUntil(30000, () -> got[0] != null && started[0] != null);

        assertEquals("ok", started[0]);
        assertEquals(a.uid, got[0].getReceive_uid());
        assertEquals(b.uid, got[0].getUid());
        assertEquals(0L, got[0].getState());
    }

    /**
     * B (device B) signs up, creates a team, invites A's number and waits until its MqttService is
     * subscribed; then A (device A) signs up and waits until Pomelo runs for A. Returns a copy of A.
     */
    private UserInfo twoUsersInOneTeam() throws Exception {
        String telA = Host.newTel();
        onDevice("b");
        MqttService.isStart = false; // a fresh app process on device B
        b = Host.signUp(Host.newTel(), "abcd1234");
        CreatePeopleActivity create = Robolectric.buildActivity(CreatePeopleActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.people_name)).setText("push team");
        create.findViewById(R.id.create_people).performClick();
        Host.runUntil(10000, () -> b.peopleId.length() > 0);
        AddMemberFromTelActivity add = Robolectric.buildActivity(AddMemberFromTelActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_tel)).setText(telA);
        ((EditText) add.findViewById(R.id.et_name)).setText("A");
        add.findViewById(R.id.bt_ok).performClick();
        Host.runUntil(10000, () -> {
            try (Cursor c = app.getContentResolver().query(AppContentProvider.MEMBER_URI, null, "tel=?", new String[]{telA}, null)) {
                return c != null && c.getCount() > 0;
            }
        });
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        Host.runUntil(10000, () -> {
            for (ShadowAlarmManager.ScheduledAlarm al : alarms.getScheduledAlarms())
                if (al.getIntervalMs() > 0)
                    return true; // keep-alives start once connected and subscribed
            return false;
        });
        b = copy(b, new UserInfo());

        onDevice("a");
        Var.clearUser();
        final int pomeloConnects = Pomelo.INSTANCE.getSuccCount();
        UserInfo a = copy(Host.signUp(telA, "abcd1234"), new UserInfo());
        assertEquals(b.peopleId, a.peopleId);
        // the last of the connections that A's register and login started has been answered
        final Field connecting = Pomelo.class.getDeclaredField("isConnecting");
        connecting.setAccessible(true);
        Host.runUntil(10000, () -> Pomelo.isConnected() && Pomelo.INSTANCE.getSuccCount() > pomeloConnects
                && connecting.getInt(null) == 0);
        return a;
    }

    /** This process now acts as another device: a device id of its own (also the MQTT client id). */
    private void onDevice(String which) throws Exception {
        String id = String.format("t7%s%013x", which, System.nanoTime());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Field cached = Pack.class.getDeclaredField("deviceId");
        cached.setAccessible(true);
        cached.set(null, null);
        assertEquals(id, Pack.getDeviceID());
    }

    /** Makes u the app's user (Var holds one user). */
    private static void use(UserInfo u) throws Exception {
        copy(u, Var.getUser());
    }

    private static UserInfo copy(UserInfo from, UserInfo to) throws Exception {
        for (Field f : UserInfo.class.getFields())
            f.set(to, f.get(from));
        return to;
    }
}
