/*
 * Tests login and automatic re-login of the request layer against Host, which is reset before each
 * test. The stored user is cleared afterwards so no session leaks into the next test. Requests
 * complete asynchronously, so each test passes the callbacks of a Res holder and polls with
 * Host.runUntil until the holder reports done or the time limit ends.
 */
package com.belnetia.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.UserInfo;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.activity.LoginActivity;
import com.belnetia.teamin.json.bean.ErrOrOkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sessions of the legacy request layer against the stand-in backend: log in, and log in again when the server lost the session. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        Var.clearUser(); // later tests start logged out
    }

    /** Result slot of an IDataRes pair. */
    private static class Res<T> {
        /**
         * volatile because the callbacks may run on a different thread from the polling test.
         */
        volatile T ok;
        volatile boolean failed;

        IDataRes<T> onOk() {
            return new IDataRes<T>() {
                public void run(T data, HttpRequestResult result) {
                    ok = data;
                }
            };
        }

        IDataRes<T> onFail() {
            return new IDataRes<T>() {
                public void run(T data, HttpRequestResult result) {
                    failed = true;
                }
            };
        }

        boolean done() {
            // ok stays null on failure, so there failed is the only sign of completion; a success
            // carrying null data would never count as done.
            return ok != null || failed;
        }
    }

    @Test
    public void loginFromTheLoginScreenStoresAWorkingSession() throws Exception {
        String tel = Host.newTel();
        UserInfo signed = Host.signUp(tel, "abcd1234");
        String uid = signed.uid, oldSid = signed.sid;
        Res<ErrOrOkData> out = new Res<>();
        // Ends the session made by signUp, so the login screen has to create a new one; the wait
        // accepts either outcome.
        UserInfo.loginOut(out.onOk(), out.onFail());
        Host.runUntil(10000, out::done);
        // Clears the local user too, so nothing from sign-up is reused by the login.
        Var.clearUser();

        final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        act.onLogin(tel, "abcd1234");
        // Waits both for a logged-in stored user and for the screen to finish, so the assertions
        // read the final state.
        Host.runUntil(10000, () -> !Var.getUser().isNeedLogin && act.isFinishing());

        UserInfo user = Var.getUser();
        assertEquals(uid, user.uid);
        assertEquals(tel, user.telphone);
        assertTrue(user.sid.length() > 0);
        // A different sid shows that the login made a new session rather than reusing the one
        // logged out.
        assertNotEquals(oldSid, user.sid);
        // the group list asks for no re-login, so it only succeeds with the stored session
        Res<ChatGroup.GroupList> list = new Res<>();
        // The group list asks for no re-login, so success here proves the stored session works.
        ChatGroup.getGroupList(null, list.onOk(), list.onFail());
        Host.runUntil(10000, list::done);
        assertNotNull(list.ok);
        assertEquals(user.sid, Var.getUser().sid);
    }

    @Test
    public void lostSessionLogsInAgainAndTheRequestSucceeds() throws Exception {
        Host.signUp(Host.newTel(), "abcd1234");
        // A well-formed 32-character sid the backend does not know, saved so the request layer
        // sends it.
        Var.getUser().sid = "0123456789abcdef0123456789abcdef";
        Var.saveUser();

        Res<ChatGroup.GroupList> found = new Res<>();
        // Succeeds only if the layer notices the unknown session, logs in again and repeats the
        // search.
        ChatGroup.searchGroup("", found.onOk(), found.onFail());
        // The longer limit covers the rejected call, the login and the retry.
        Host.runUntil(15000, found::done);

        assertFalse(found.failed);
        assertNotNull(found.ok.list);
        String sid = Var.getUser().sid;
        // The replacement keeps the 32-character length but has a new value, and isNeedLogin ends
        // up cleared.
        assertEquals(32, sid.length());
        assertNotEquals("0123456789abcdef0123456789abcdef", sid);
        assertFalse(Var.getUser().isNeedLogin);
    }
}
