/*
 * Robolectric tests that drive the group screens end to end, each starting from the fresh
 * application that Host.reset returns. teamWithMember is the shared setup: it signs up a new user,
 * creates their team, invites one member and opens the home list. It then waits until the stored
 * group lists that member, and it fills zid and memberTel, which member(), serverGroup() and the
 * tests read afterwards. next() turns the last intent an activity started into a live screen.
 * Server answers arrive asynchronously, so every check after an action polls with Host.runUntil.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Group members, renaming, sharing to a member, the update and partner downloads and dictation, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Replaced by Host.reset before each test; used to build intents and to reach system services
     * and the package manager.
     */
    Application app;
    /**
     * Set only by teamWithMember to the new team's peopleId, so serverGroup and member lookups
     * need that call first.
     */
    String zid;
    /**
     * The invited member's number; member() finds the member by it.
     */
    String memberTel;

    @Before
    public void setUp() {
        app = Host.reset();
    }

    @After
    public void clearSettings() {
        // The dictation test sets this property, and clearing it keeps its recognized text out of
        // later tests.
        System.clearProperty("fake.asr.text");
    }

    /** A new user with a team of their own and one invited member; the home list has loaded the groups. */
    ActivityController<MainList_Activity> teamWithMember() throws Exception {
        // A new number each time, so no account or team carries over from an earlier test.
        Host.signUp(Host.newTel(), "abcd1234");
        CreatePeopleActivity cp = Robolectric.buildActivity(CreatePeopleActivity.class).setup().get();
        ((EditText) cp.findViewById(R.id.people_name)).setText("t" + System.nanoTime());
        ((Button) cp.findViewById(R.id.create_people)).performClick();
        // Team creation ends by finishing the screen, so peopleId is read only after this wait.
        Host.runUntil(10000, cp::isFinishing);
        zid = Var.getUser().peopleId;
        memberTel = Host.newTel();
        AddMemberFromTelActivity add = Robolectric.buildActivity(AddMemberFromTelActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_tel)).setText(memberTel);
        ((EditText) add.findViewById(R.id.et_name)).setText("Bob");
        add.findViewById(R.id.bt_ok).performClick();
        // The invite answers asynchronously; the wait ends once the member row is stored locally.
        Host.runUntil(10000, () -> member() != null);
        // Building the home list starts its group load, which stores the team's chat group.
        ActivityController<MainList_Activity> main = Robolectric.buildActivity(MainList_Activity.class).setup();
        // Both conditions matter: the group may be stored before the server adds the member to its
        // who list, and chat tests need the member there.
        Host.runUntil(10000, () -> DB.chatGroup().f_zid().eq(zid).getFirst() != null
                && DB.chatGroup().f_zid().eq(zid).getFirst().uidInWho(member().getUid()));
        return main;
    }

    /**
     * Scans the whole member table and returns null until the invite lands, which makes it usable
     * as a polling condition.
     */
    MemberListResult.Member member() {
        for (MemberListResult.Member m : DB.member().get())
            if (memberTel.equals(m.getTel())) return m;
        return null;
    }

    /** The screen that act started last, created and resumed. */
    <T extends Activity> T next(Activity act, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each call sees the following start; the
        // class check fails fast on the wrong screen.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Returns -1 when the uid has no row, which the removal check relies on.
     */
    int rowOf(ListView lv, String uid) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (uid.equals(((MemberListResult.Member) lv.getAdapter().getItem(i)).getUid())) return i;
        return -1;
    }

    /** The server's copy of the group, as the home list's group load reads it. */
    ChatGroup serverGroup() throws Exception {
        // A one-element array lets the callback store its result, because the lambda can only
        // capture effectively final locals.
        ChatGroup[] got = {null};
        ChatGroup.getGroupList(new ArrayList<>(), new IDataRes<ChatGroup.GroupList>() {
            @Override
            public void run(ChatGroup.GroupList data, HttpRequestResult http) {
                // Stays null if the loaded list lacks zid, and the wait then runs until its 10000
                // limit.
                got[0] = ChatGroup.getById(data.list, zid);
            }
        }, null);
        Host.runUntil(10000, () -> got[0] != null);
        return got[0];
    }

    @Test
    public void groupMembersRemoveAddAndDetails() throws Exception {
        teamWithMember();
        // The team chat is opened directly by its group id, with no extra data.
        CommunicationActivity chat = Robolectric.buildActivity(CommunicationActivity.class,
                CommunicationActivity.getIntent(app, zid, null)).setup().get();
        shadowOf(chat).clickMenuItem(R.id.chat_members);
        ChatMembersActivity cm = next(chat, ChatMembersActivity.class);
        ListView lv = (ListView) cm.findViewById(R.id.group_members);
        String bob = member().getUid();

        // Tapping a member row opens an options dialog whose items are picked by index.
        shadowOf(lv).performItemClick(rowOf(lv, bob));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // remove from the group
        // The row leaving the list shows the local removal; the next line checks that the server
        // also dropped the uid.
        Host.runUntil(10000, () -> rowOf(lv, bob) < 0);
        assertTrue(!serverGroup().who.contains(bob));

        // Re-adding goes through the picker; confirming should bring the same uid back into the
        // list and into the server's who.
        shadowOf(cm).clickMenuItem(R.id.members_add);
        MemberSelectedActivity pick = next(cm, MemberSelectedActivity.class);
        ListView pl = (ListView) pick.findViewById(R.id.listViewMember);
        shadowOf(pl).performItemClick(rowOf(pl, bob));
        pick.findViewById(R.id.buttonOK).performClick();
        Host.runUntil(10000, () -> rowOf(lv, bob) >= 0);
        assertTrue(serverGroup().who.contains(bob));

        shadowOf(lv).performItemClick(rowOf(lv, bob));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // details
        EditMemberActivity ed = next(cm, EditMemberActivity.class);
        assertEquals(memberTel, ((TextView) ed.findViewById(R.id.tv_tel)).getText().toString());
    }

    @Test
    public void renameGroupFromTheChatMenu() throws Exception {
        teamWithMember();
        ActivityController<CommunicationActivity> chat = Robolectric.buildActivity(CommunicationActivity.class,
                CommunicationActivity.getIntent(app, zid, null)).setup();
        shadowOf(chat.get()).clickMenuItem(R.id.chat_rename);
        // Opened for a result, so the same intent is reused below to hand the result back.
        Intent i = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        RenameMemberActivity r = Robolectric.buildActivity(RenameMemberActivity.class, i).setup().get();
        ((EditText) r.findViewById(R.id.text_content)).setText("新主题");
        // Offline the rename fails: the screen stays open with the reason.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees the device as offline, and the save fails with the
        // toast awaited next.
        shadowOf(cm).setActiveNetworkInfo(null);
        r.findViewById(R.id.rename_save).performClick();
        Host.runUntil(10000, () -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        r.findViewById(R.id.rename_save).performClick();
        Host.runUntil(10000, r::isFinishing);
        // Robolectric does not deliver activity results by itself, so the rename screen's result
        // is passed to the chat by hand.
        shadowOf(chat.get()).receiveResult(i, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals("新主题", chat.get().getSupportActionBar().getTitle().toString());
        // The action bar title comes from the result, and the server name is checked separately
        // because it updates asynchronously.
        Host.runUntil(10000, () -> "新主题".equals(serverGroup().name));
        // The stored group keeps the new name: a second rename starts from it.
        shadowOf(chat.get()).clickMenuItem(R.id.chat_rename);
        // GROUP_NAME is the extra the rename screen receives; it must hold the name just saved.
        assertEquals("新主题", shadowOf(chat.get()).getNextStartedActivityForResult().intent.getStringExtra("GROUP_NAME"));
    }

    @Test
    public void shareTextToAMember() throws Exception {
        teamWithMember();
        // The text to share goes in the intent; the second argument is null here.
        ShareSelectActivity s = Robolectric.buildActivity(ShareSelectActivity.class,
                ShareSelectActivity.getIntent(app, "just for you", null)).setup().get();
        s.findViewById(R.id.buttonMember).performClick();
        ShareSelectMemberActivity sm = next(s, ShareSelectMemberActivity.class);
        ListView lv = sm.listViewMember;
        shadowOf(lv).performItemClick(rowOf(lv, member().getUid()));
        // The member tap opens a confirmation dialog, and its OK button sends the share.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.runUntil(10000, sm::isFinishing);
        // The member screen finishes and starts the chat for the chosen member, carrying that
        // member's uid.
        Intent open = shadowOf(sm).getNextStartedActivity();
        assertEquals(member().getUid(), open.getStringExtra("uid"));
        // A match needs the shared text, a server-assigned msgId and a group other than the team.
        // Together these show the message went to a one-to-one chat and was stored after the
        // server answered.
        Host.runUntil(10000, () -> {
            for (MsgList.MsgResult m : DB.msg().get())
                if ("just for you".equals(m.content) && !m.msgId.isEmpty() && !zid.equals(m.groupId)) return true;
            return false;
        });
        // The one-to-one chat opens by the member's uid; its members item shows the partner.
        final CommunicationActivity pair = Robolectric.buildActivity(CommunicationActivity.class, open).setup().get();
        // The uid-only chat finishes and hands over to a chat started by group id, which next()
        // then opens.
        Host.runUntil(10000, pair::isFinishing);
        final CommunicationActivity chat = next(pair, CommunicationActivity.class);
        // The members item needs the pair group stored locally first.
        Host.runUntil(10000, () -> DB.chatGroup().f_zid().eq(chat.mGroupId).getFirst() != null);
        shadowOf(chat).clickMenuItem(R.id.chat_members);
        ChatMemberDisplayActivity partner = next(chat, ChatMemberDisplayActivity.class);
        // The partner screen shows the member's stored name.
        assertEquals(member().getName(), ((TextView) partner.findViewById(R.id.joiner_name)).getText().toString());
    }

    @Test
    public void updateCheckDownloadsTheNewVersion() throws Exception {
        // The installed app is older than the stand-in's version file.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // The update check runs when the home list opens, for a signed-in user.
        Host.signUp(Host.newTel(), "abcd1234");
        MainList_Activity main = Robolectric.buildActivity(MainList_Activity.class).setup().get();
        // Waits for the update dialog, recognized by its OK button.
        Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The download runs in the background and ends by starting an ACTION_VIEW intent; peek
        // leaves it in place for the next call.
        Host.runUntil(10000, () -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        // The Android package MIME type marks this as an install request.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file at the intent's path shows the download was written.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void partnerAppDownloads() throws Exception {
        DownLoadBelnetiaActivity d = Robolectric.buildActivity(DownLoadBelnetiaActivity.class,
                DownLoadBelnetiaActivity.getIntent(app)).setup().get();
        // Needs no sign-in; the button alone starts the download.
        d.findViewById(R.id.download).performClick();
        Host.runUntil(10000, () -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        // The downloaded file is saved under a fixed name.
        assertTrue(install.getData().getPath().endsWith("zzb.apk"));
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void dictationListsAndPlaysARecording() throws Exception {
        // Read as the speech recognizer's result text.
        System.setProperty("fake.asr.text", "记一下");
        NewRecorderActivity r = Robolectric.buildActivity(NewRecorderActivity.class).setup().get();
        r.findViewById(R.id.iat_recognize).performClick();
        // Keeps the recording running long enough to produce audio before stop.
        Thread.sleep(500);
        r.findViewById(R.id.iat_stop).performClick();
        ListView lv = (ListView) r.findViewById(R.id.input_content);
        // Ready once the list holds exactly one row whose text view shows the recognized text.
        Host.runUntil(10000, () -> {
            if (lv.getAdapter().getCount() != 1) return false;
            TextView t = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.recorder_text);
            return t.getText().toString().equals("记一下");
        });
        String path = Environment.getExternalStorageDirectory() + "/belnetia/team/";
        // Takes the first file in the app's recording folder; after the reset the only one is
        // expected to be this recording.
        File mp3 = new File(path).listFiles()[0];
        assertTrue(mp3.length() > 0);
        // the device's player: the recording lasts half a second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Tapping the row starts playback of its recording on the activity's player.
        shadowOf(lv).performItemClick(0);
        assertTrue(r.mPlayer.isPlaying());
    }
}
