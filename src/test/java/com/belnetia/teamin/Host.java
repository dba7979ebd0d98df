package com.belnetia.teamin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.belnetia.model.UserInfo;
import com.belnetia.model.Var;
import com.belnetia.teamin.activity.ApproveListActivity;
import com.belnetia.teamin.activity.LoginActivity;
import com.belnetia.teamin.activity.RegisterFragment;
import com.belnetia.teamin.bean.MainListContentCache;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.utils.SPUtility;
import com.df.apis.ActivityRefresh;
import com.df.global.Sys;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Does the host's part that Robolectric records but leaves undone: every service the app starts
 * is created and given its start command through Robolectric's service controller, and the main
 * looper runs, until a condition holds. Also signs up users through the app's own screens against
 * the stand-in backend (stubs/server).
 */
public final class Host {
    public interface Cond {
        boolean ok() throws Exception;
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId = 0;

    private Host() {
    }

    /** Fresh app state for a test: the app's statics point at this test's Application. */
    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        Sys.initAppContext(app);
        SPUtility.getInstence(app, true);
        Var.clearUser();
        // A new process: MQTT not started, no approval screens listening for pushes.
        MqttService.isStart = false;
        ActivityRefresh.INSTANCE.getApprove().clear();
        ApproveListActivity.Companion.setInst(null);
        // The member and last-message caches keep the context and listeners of the test that made them.
        try {
            for (Class<?> c : new Class<?>[]{MemberDataCache.class, MainListContentCache.class}) {
                Field f = c.getDeclaredField("mInstence");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /** Starts the services the app asked for and runs what is due on the main looper, once. */
    @SuppressWarnings("unchecked")
    public static void step() throws Exception {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                services.put(name, c);
            }
            c.withIntent(i).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until cond holds; fails after timeoutMs. */
    public static void runUntil(long timeoutMs, Cond cond) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (cond.ok())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /** A phone number no other test uses. */
    public static String newTel() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** The code the stand-in server sent to tel ("reg" or "reset"), read from its loopback admin page. */
    public static String smsCode(String tel, String purpose) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/admin/code?tel=" + tel + "&purpose=" + purpose).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            String body = s.useDelimiter("\\A").next();
            return new org.json.JSONObject(body).getString("code");
        }
    }

    /**
     * Registers tel with the SMS code through LoginActivity, as its register fragments do, and
     * waits until the app has logged the new user in.
     */
    public static UserInfo signUp(String tel, String pwd) throws Exception {
        final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final boolean[] verified = {false};
        act.getVerifyCode(tel, new RegisterFragment.VerifyListener() {
            public void startVerify() {
            }

            public void verifyComplete(boolean success) {
                verified[0] = success;
            }

            public void verifyError(String msg) {
            }
        });
        runUntil(10000, () -> verified[0]);
        act.onRegisterNext(smsCode(tel, "reg"), tel);
        runUntil(10000, () -> act.getSupportFragmentManager().getFragments().toString().contains("RegisterPasswdFragment"));
        act.onRegister(pwd, pwd);
        runUntil(15000, () -> !Var.getUser().isNeedLogin && act.isFinishing());
        return Var.getUser();
    }
}
