/*
 * Drives the account jobs (sign-up, log-in, wrong password, forgotten and changed password,
 * log-out, and a session ended from elsewhere) through the app's own activities. Host steps the
 * services and the main looper. The static helpers here read which screens the app started from
 * Robolectric's queue of started activities. That queue is consumed as it is read: clearStarted()
 * empties it and started() pops entries up to its first match. So a test clears it before the
 * action whose screen it then looks up. Outcomes are judged by Var's current user, the latest
 * toast and whether a screen is finishing.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belnetia.model.ChatGroup;
import com.belnetia.model.UserInfo;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Shared sign-up password; tests that change the password move to other values.
     */
    private static final String PWD = "abcd1234";

    @Before
    public void setUp() {
        // Resets app statics and logs out, so no test sees the user or caches of the test before
        // it.
        Host.reset();
    }

    /** Drops the screens started so far. */
    static void clearStarted() {
        // Each call pops one started intent; the loop ends once the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The next screen of class cls that the app started, or null. */
    static Intent started(Class<?> cls) {
        Intent i;
        // Pops non-matching intents too, so they are gone for later lookups; it returns the first
        // match in start order.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName()))
                return i;
        }
        return null;
    }

    /** Opens the screen of class cls that the app started last. */
    static <T extends Activity> T open(Class<T> cls) {
        // Builds the activity from the queued intent itself, so the extras the app put on it reach
        // the screen.
        Intent i = started(cls);
        assertTrue(cls.getSimpleName() + " was not started", i != null);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Sets a new password for tel with the SMS code, from the login screen's forgotten-password link. */
    static void forgotPassword(String tel, String newPwd) throws Exception {
        clearStarted();
        // The queue was cleared just before, so open() finds the forgot-password screen this click
        // starts.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.forgot_passwd).performClick();
        ForgotPasswdActivity forgot = open(ForgotPasswdActivity.class);
        type(forgot, R.id.number_input, tel);
        forgot.findViewById(R.id.get_verify_code).performClick();
        String sent = forgot.getString(R.string.verify_code_sending_notice);
        // The sending notice marks the server as asked, and only then is the code read from it.
        Host.runUntil(10000, () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        String code = Host.smsCode(tel, "reset");
        // a wrong code keeps the first step open and starts no reset screen
        type(forgot, R.id.verify_input, code.equals("0000") ? "1111" : "0000");
        // Whichever fixed code differs from the real one is typed, so this attempt is always
        // wrong.
        forgot.findViewById(R.id.login_next).performClick();
        Host.runUntil(10000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // This call drains the queue, so the open() below finds only the reset screen started by
        // the correct code.
        assertTrue(started(ForgetPasswordNew.class) == null && !forgot.isFinishing());
        type(forgot, R.id.verify_input, code);
        forgot.findViewById(R.id.login_next).performClick();
        // The first step finishes only after the server accepts the code.
        Host.runUntil(10000, forgot::isFinishing);
        ForgetPasswordNew reset = open(ForgetPasswordNew.class);
        type(reset, R.id.number, tel);
        type(reset, R.id.code, code);
        type(reset, R.id.input_password, newPwd);
        type(reset, R.id.check_password, newPwd);
        reset.findViewById(R.id.newPassword_complete).performClick();
        // Success is seen when the stored user's password equals Var's MD5 of the new one, so the
        // reset also leaves the user logged in.
        Host.runUntil(10000, () -> Var.getPasswordMD5(newPwd).equals(Var.getUser().password));
    }

    /** Logs tel in from the login screen and returns that screen. */
    static LoginActivity logIn(String tel, String pwd) throws Exception {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(act, R.id.number_input, tel);
        type(act, R.id.passwd_input, pwd);
        act.findViewById(R.id.login_btn).performClick();
        // A failed log-in leaves the screen open, and runUntil then fails with its timeout.
        Host.runUntil(10000, act::isFinishing);
        return act;
    }

    @Test
    public void registerWithSmsCodeLogsTheNewUserIn() throws Exception {
        String tel = Host.newTel();
        UserInfo user = Host.signUp(tel, "abcd1234");
        assertFalse(user.isNeedLogin);
        assertTrue(user.uid.length() > 0);
        assertTrue(user.sid.length() > 0);
        assertTrue(tel.equals(user.telphone));
    }

    @Test
    public void logInWithNumberAndPassword() throws Exception {
        String tel = Host.newTel();
        String uid = Host.signUp(tel, PWD).uid;
        Var.clearUser();
        clearStarted();
        logIn(tel, PWD);
        assertFalse(Var.getUser().isNeedLogin);
        assertEquals(uid, Var.getUser().uid);
        // Because the queue was cleared before log-in, the NavigationActivity found here is the
        // one this log-in started, and it must carry "donot" set to true.
        assertTrue(started(NavigationActivity.class).getBooleanExtra("donot", false));
    }

    /** A wrong password: the server's error is shown and the login screen stays. */
    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        String tel = Host.newTel();
        Host.signUp(tel, PWD);
        Var.clearUser();
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(act, R.id.number_input, tel);
        type(act, R.id.passwd_input, "wrong999");
        act.findViewById(R.id.login_btn).performClick();
        // Waits for that exact toast text, then checks that the screen stays and the user still
        // needs to log in.
        Host.runUntil(10000, () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        assertTrue(Var.getUser().isNeedLogin);
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        String tel = Host.newTel();
        Host.signUp(tel, PWD);
        Var.clearUser();
        clearStarted();
        forgotPassword(tel, "newpass9");
        // forgotPassword leaves a NavigationActivity start in the queue, which this lookup
        // consumes.
        assertTrue(started(NavigationActivity.class) != null);
        logIn(tel, "newpass9");
        assertFalse(Var.getUser().isNeedLogin);
    }

    @Test
    public void changePasswordFromMemberMenu() throws Exception {
        String tel = Host.newTel();
        Host.signUp(tel, PWD);
        clearStarted();
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        // Opens the menu item through Robolectric's shadow, as a tap on it would.
        shadowOf(members).clickMenuItem(R.id.reset_password);
        ResetPassword reset = open(ResetPassword.class);
        type(reset, R.id.old_password, PWD);
        type(reset, R.id.passwd_input, "other567");
        type(reset, R.id.passwd_confirm, "other567");
        reset.findViewById(R.id.register_complete).performClick();
        Host.runUntil(10000, reset::isFinishing);
        Var.clearUser();
        logIn(tel, "other567");
        assertFalse(Var.getUser().isNeedLogin);
    }

    @Test
    public void logOutFromMemberMenu() throws Exception {
        Host.signUp(Host.newTel(), PWD);
        clearStarted();
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        String sid = Var.getUser().sid;
        shadowOf(members).clickMenuItem(R.id.exit);
        // The asserts that follow run without stepping, so the click on OK changes the user and
        // closes the screen at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(Var.getUser().isNeedLogin);
        assertTrue(members.isFinishing());
        assertTrue(started(LoginActivity.class) != null);
        // The server ended that session: a request with it, made after the log-out, is refused.
        boolean[] refused = {false, false};
        UserInfo.loginOut((data, http) -> refused[1] = true, (data, http) -> refused[1] = true); // queued behind the first
        // Waits for the first request to be answered, whichever way, before reusing the old
        // session.
        Host.runUntil(10000, () -> refused[1]);
        refused[1] = false;
        // Puts back the session id the log-out ended, so the next request carries it.
        Var.getUser().sid = sid;
        // Only the failure callback sets refused[0], so the assert below shows the request failed
        // rather than succeeded.
        ChatGroup.getGroupList(null, (data, http) -> refused[1] = true, (data, http) -> refused[0] = refused[1] = true);
        Host.runUntil(10000, () -> refused[1]);
        assertTrue(refused[0]);
    }

    /** Runs the app for ms milliseconds. */
    static void settle(long ms) throws Exception {
        // Runs for wall-clock time with no condition, unlike runUntil.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Host.step();
            Thread.sleep(20);
        }
    }

    /**
     * The main list is open when another phone resets the password with the SMS code, which ends
     * every session of the account on the server; back on the main list, its group list refresh
     * sends this phone to the login screen.
     */
    @Test
    public void droppedSessionLogsOutFromMainList() throws Exception {
        String tel = Host.newTel();
        UserInfo user = Host.signUp(tel, PWD);
        String sid = user.sid, pwd = user.password;
        org.robolectric.android.controller.ActivityController<MainList_Activity> main =
                Robolectric.buildActivity(MainList_Activity.class).setup();
        // Gives the main list's start-up work 1.5 s before the screen is paused.
        settle(1500);
        main.pause();
        forgotPassword(tel, "elsewhere1");
        // forgotPassword logged in with a new session. Restoring and saving the old sid and
        // password makes the app hold the session the reset ended.
        Var.getUser().sid = sid;
        Var.getUser().password = pwd;
        Var.saveUser();
        // Empties the queue, so the LoginActivity found below was started after resume().
        clearStarted();
        main.resume();
        // resume() sets off the main list's refresh; the test waits until the refused session
        // marks the user as needing to log in.
        Host.runUntil(10000, () -> Var.getUser().isNeedLogin);
        assertTrue(main.get().isFinishing());
        assertTrue(started(LoginActivity.class) != null);
    }
}
