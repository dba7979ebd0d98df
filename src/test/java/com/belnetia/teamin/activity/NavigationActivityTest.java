/*
 * Checks where NavigationActivity sends the user once it is created. With no logged-in user it
 * opens LoginActivity; otherwise it opens NoTeamActivity, AccessTeamActivity or MainList_Activity,
 * depending on the saved peopleId and the ignore-entry preference. setUp gives Sys and SPUtility
 * the application context and clears the saved user, and each test then sets its own state through
 * logIn. route() starts the router with the donot extra, and a start without that extra also
 * starts HttpRequestService.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnetia.base.http.HttpRequestService;
import com.belnetia.model.UserInfo;
import com.belnetia.teamin.CommonApplication;
import com.belnetia.model.Var;
import com.belnetia.teamin.utils.SPUtility;
import com.df.global.Sys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's routing by the saved user and the team entry flag. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Sys.initAppContext(app);
        SPUtility.getInstence(app, true);
        // Clearing the saved user means a test that skips logIn sees no logged-in user.
        Var.clearUser();
    }

    /** Starts the router as LoginActivity does after a login and returns the screen it opened. */
    private String route() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
        start.putExtra("donot", true);
        // Only create() runs, and the router is expected to decide and finish there; its choice is
        // the next started activity.
        NavigationActivity act = Robolectric.buildActivity(NavigationActivity.class, start).create().get();
        assertTrue(act.isFinishing());
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    private void logIn(String peopleId) {
        // Fills the saved user as after a completed login, with a uid, isNeedLogin false and the
        // given peopleId, and then persists it.
        UserInfo user = Var.getUser();
        user.uid = "u1";
        user.isNeedLogin = false;
        user.peopleId = peopleId;
        Var.saveUser();
    }

    @Test
    public void notLoggedInOpensLogin() {
        NavigationActivity act = Robolectric.buildActivity(NavigationActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTeamOpensNoTeam() {
        // A peopleId of "0" routes to NoTeamActivity.
        logIn("0");
        assertEquals(NoTeamActivity.class.getName(), route());
    }

    @Test
    public void withTeamOpensTeamEntry() {
        logIn("p1");
        assertEquals(AccessTeamActivity.class.getName(), route());
    }

    @Test
    public void ignoredEntryOpensMainList() {
        logIn("p1");
        // commit() writes synchronously, so the router already sees SP_IGNORE_ENTRY and skips the
        // team entry screen.
        SPUtility.getInstence(RuntimeEnvironment.getApplication()).getSharedPref().edit()
                .putBoolean(SPUtility.SP_IGNORE_ENTRY, true).commit();
        assertEquals(MainList_Activity.class.getName(), route());
    }

    /** A restart (no "donot") logs in again in the background to refresh the session. */
    @Test
    public void restartRefreshesSession() {
        logIn("p1");
        Robolectric.buildActivity(NavigationActivity.class).create();
        // The refresh shows up as a started HttpRequestService; the next activity is not checked
        // here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HttpRequestService.class.getName(), service.getComponent().getClassName());
    }
}
