/*
 * Covers a user's team lifecycle from the launcher's screens: creating a team, accepting an
 * invitation, skipping the entry page, leaving, dissolving, and syncing members. The helpers build
 * on each other. signUpWithTeam walks Navigation, NoTeam, CreatePeople, Navigation and AccessTeam
 * using AccountJobsTest's open and started. invite has a second user own a team and add a phone
 * number. invitedUser plays two users on one device: it saves the first account, lets the owner
 * invite it, and then restore copies the saved fields back and switches the provider's database.
 * Checks read Var.getUser(), the content provider through count, toasts and the started screens.
 */
package com.belnetia.teamin.activity;

import static com.belnetia.teamin.activity.AccountJobsTest.logIn;
import static com.belnetia.teamin.activity.AccountJobsTest.open;
import static com.belnetia.teamin.activity.AccountJobsTest.started;
import static com.belnetia.teamin.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.belnetia.model.UserInfo;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;
import com.belnetia.teamin.WakefullSyncEventReceiver;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.SPUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The team jobs of a logged-in user, from the launcher's screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
    /**
     * One password serves every sign-up and the later logIn calls.
     */
    private static final String PWD = "abcd1234";

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Waits until the app starts a screen of class cls and opens it. */
    static <T extends android.app.Activity> T next(Class<T> cls) throws Exception {
        // An array lets the lambda keep the intent that started returned.
        Intent[] found = {null};
        Host.runUntil(10000, () -> (found[0] = started(cls)) != null);
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** Signs tel up and creates the team name from the no-team screen; returns its entry page. */
    static AccessTeamActivity signUpWithTeam(String tel, String name) throws Exception {
        AccountJobsTest.clearStarted();
        Host.signUp(tel, PWD);
        open(NavigationActivity.class);
        NoTeamActivity noTeam = open(NoTeamActivity.class);
        noTeam.findViewById(R.id.ib_new_team).performClick();
        CreatePeopleActivity create = open(CreatePeopleActivity.class);
        type(create, R.id.people_name, name);
        create.findViewById(R.id.create_people).performClick();
        // Creating a team routes back through NavigationActivity before the entry page opens, so
        // the test waits for that intent first.
        next(NavigationActivity.class);
        return open(AccessTeamActivity.class);
    }

    /** The owner of a team invites tel from the member list's number screen; returns the team id. */
    static String invite(String tel) throws Exception {
        // The owner is a new user whose team is named "T" plus the invited number, which
        // acceptInvitationFromNoTeam checks.
        signUpWithTeam(Host.newTel(), "T" + tel);
        AddMemberFromTelActivity add = Robolectric.buildActivity(AddMemberFromTelActivity.class).setup().get();
        type(add, R.id.et_tel, tel);
        type(add, R.id.et_name, "Bob");
        add.findViewById(R.id.bt_ok).performClick();
        // Waits until exactly one member row with that number exists in the provider.
        Host.runUntil(10000, () -> count(AppContentProvider.MEMBER_URI, "tel=?", tel) == 1);
        // The current user is the owner here, so its peopleId is the team id.
        return Var.getUser().peopleId;
    }

    static int count(android.net.Uri uri, String where, String arg) {
        // A null where clause also passes null arguments, so count(uri, null, null) counts every
        // row.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where,
                where == null ? null : new String[]{arg}, null)) {
            // A null cursor counts as 0; try-with-resources closes a non-null cursor.
            return c == null ? 0 : c.getCount();
        }
    }

    /**
     * This phone again, after another phone's part: its saved account and the database that the
     * provider opens for it at start.
     */
    static void restore(UserInfo user) throws Exception {
        // getFields covers only public fields; each one is copied into the object Var already
        // holds, so other holders of that object see the restored account.
        for (Field f : UserInfo.class.getFields())
            f.set(Var.getUser(), f.get(user));
        Var.saveUser();
        // The provider switches to the database file named after the restored uid, for example
        // "u1.db".
        AppContentProvider.switchDatabase(RuntimeEnvironment.getApplication(), user.uid + ".db");
    }

    /** A user without a team, then invited by another user's team; this phone holds its account. */
    static UserInfo invitedUser() throws Exception {
        String tel = Host.newTel();
        // The first user signs up without a team; its account is kept to be restored later.
        UserInfo user = Host.signUp(tel, PWD);
        Var.clearUser();
        invite(tel);
        Var.clearUser();
        // The invite ran as the owner, so the invited user's account and database are put back
        // here.
        restore(user);
        AccountJobsTest.clearStarted();
        return user;
    }

    @Test
    public void createTeamFromNoTeam() throws Exception {
        AccessTeamActivity entry = signUpWithTeam(Host.newTel(), "Rowers");
        assertEquals("Rowers", ((TextView) entry.findViewById(R.id.team_name)).getText().toString());
        assertTrue(Var.getUser().peopleId.length() > 0);
        assertEquals(Var.getUser().uid, Var.getUser().peopleOwer);
    }

    @Test
    public void acceptInvitationFromNoTeam() throws Exception {
        UserInfo user = invitedUser();
        // Building NavigationActivity starts the session refresh, which the next wait needs to set
        // peopleId.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        NoTeamActivity noTeam = open(NoTeamActivity.class);
        Host.runUntil(10000, () -> Var.getUser().peopleId.length() > 0);
        noTeam.findViewById(R.id.ib_invite).performClick();
        open(NavigationActivity.class);
        // The session refresh at start brought the team's name and owner with its id.
        AccessTeamActivity entry = open(AccessTeamActivity.class);
        assertEquals("T" + user.telphone, ((TextView) entry.findViewById(R.id.team_name)).getText().toString());
        assertEquals("我是团队成员，可以", ((TextView) entry.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void teamEntryDontShowAgainGoesStraightToMainList() throws Exception {
        AccessTeamActivity entry = signUpWithTeam(Host.newTel(), "Entry");
        // Ticking entry_check before entering stores the skip flag that the second
        // NavigationActivity acts on.
        entry.findViewById(R.id.entry_check).performClick();
        entry.findViewById(R.id.team_entry).performClick();
        assertTrue(started(MainList_Activity.class) != null);
        assertTrue(SPUtility.getInstence(entry).isIgnoreEntry());
        Robolectric.buildActivity(NavigationActivity.class).setup();
        assertTrue(started(MainList_Activity.class) != null);
    }

    @Test
    public void memberLeavesTeamFromEntryPage() throws Exception {
        String tel = Host.newTel();
        invite(tel);
        Var.clearUser();
        Host.signUp(tel, PWD);
        AccountJobsTest.clearStarted();
        AccessTeamActivity entry = Robolectric.buildActivity(AccessTeamActivity.class).setup().get();
        // text2 on the entry page starts leaving, and btn_ok confirms it; the user is then logged
        // out and sent to NavigationActivity.
        entry.findViewById(R.id.text2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.runUntil(10000, () -> Var.getUser().isNeedLogin);
        assertTrue(started(NavigationActivity.class) != null);
        logIn(tel, PWD);
        // Logging in again shows the membership gone, with peopleId empty.
        assertEquals("", Var.getUser().peopleId);
    }

    @Test
    public void ownerDissolvesTeamFromMemberMenu() throws Exception {
        String tel = Host.newTel();
        signUpWithTeam(tel, "Short");
        AccountJobsTest.clearStarted();
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        // The owner alone in the team can use exitTeam, which dissolves the team and logs the
        // owner out.
        shadowOf(members).clickMenuItem(R.id.exitTeam);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.runUntil(10000, () -> Var.getUser().isNeedLogin);
        assertTrue(started(NavigationActivity.class) != null);
        logIn(tel, PWD);
        assertEquals("", Var.getUser().peopleId);
    }

    /** An owner is not let go while the team has other members. */
    @Test
    public void ownerWithMembersCannotDissolve() throws Exception {
        invite(Host.newTel());
        AccountJobsTest.clearStarted();
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        shadowOf(members).clickMenuItem(R.id.exitTeam);
        // The refusal shows only a toast: peopleId stays set and no navigation starts.
        assertEquals("当前团队中有其他成员，不允许负责人退出团队。", ShadowToast.getTextOfLatestToast());
        assertTrue(Var.getUser().peopleId.length() > 0);
        assertTrue(started(NavigationActivity.class) == null);
    }

    /** The invitation's push (com.update) makes the sync fetch the new team, then its members. */
    @Test
    public void syncFetchesTeamAndMembers() throws Exception {
        invitedUser();
        // The broadcast targets WakefullSyncEventReceiver explicitly, with the member-list action.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), WakefullSyncEventReceiver.class);
        push.setAction(WakefullSyncEventReceiver.ACTION_MEMBER_LIST);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Two members means the owner and the invited user.
        Host.runUntil(10000, () -> count(AppContentProvider.MEMBER_URI, null, null) == 2);
        assertTrue(Var.getUser().peopleId.length() > 0);
        assertEquals(1, count(AppContentProvider.PEOPLE_URI, "people_id=?", Var.getUser().peopleId));
    }
}
