/*
 * Drives the home list and chat screens through Robolectric, one job per test. Each test first
 * makes a new user and team with teamUser, then opens screens with mainList, openChat or started,
 * which follow the intents the app starts. Server round trips are awaited with Host.runUntil
 * before asserting on list rows, local DB rows, dialogs or notifications. Speech and location
 * results are fed in through system properties set before the action, and tearDown clears them.
 * Order matters: teamUser runs before mainList or openChat, and invite runs before any step that
 * picks a member.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MsgList;
import com.belnetia.model.MsgPic;
import com.belnetia.model.Var;
import com.belnetia.teamin.CloudActivity;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.MqttMsgData;
import com.belnetia.teamin.R;
import com.df.Pack;
import com.df.global.FileSelectActivity;
import com.df.global.ListViewEx;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/** The home list and chat jobs from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Set by teamUser; pushedMessageIsNotified reads it to log the same account in again under a
     * second device id.
     */
    String tel;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so without this the words and fix set by
        // voiceSearch, sendVoice or sendLocation would carry into the next test in the same JVM.
        System.clearProperty(SpeechRecognizer.TEXT_SETTING);
        System.clearProperty(LocationClient.SETTING);
    }

    /** A new user with a new team, through the register and create-team screens; returns the team name. */
    private String teamUser() throws Exception {
        tel = Host.newTel();
        Host.signUp(tel, "abcd1234");
        // The nanoTime suffix gives every team a distinct name, so voiceSearchOpensTheGroup can
        // find the team by saying its name.
        String name = "T" + System.nanoTime();
        CreatePeopleActivity cp = Robolectric.buildActivity(CreatePeopleActivity.class).setup().get();
        ((EditText) cp.findViewById(R.id.people_name)).setText(name);
        cp.findViewById(R.id.create_people).performClick();
        // The create screen finishing is the signal that the team exists; the test waits for that
        // rather than polling stored data.
        Host.runUntil(10000, cp::isFinishing);
        return name;
    }

    /** Invites a member by number through AddMemberFromTelActivity; returns the number. */
    static String invite(String name) throws Exception {
        String other = Host.newTel();
        AddMemberFromTelActivity a = Robolectric.buildActivity(AddMemberFromTelActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_tel)).setText(other);
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        a.findViewById(R.id.bt_ok).performClick();
        // Waits up to 10 seconds for a member row with that number in the local DB. It returns the
        // number, not a uid, because callers match contact rows by their tel text.
        Host.runUntil(10000, () -> DB.member().f_tel().eq(other).getFirst() != null);
        return other;
    }

    private MainList_Activity mainList() throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        MainList_Activity act = Robolectric.buildActivity(MainList_Activity.class).setup().get();
        // Waits until the group list has a row and a member is stored, so openChat can click a row
        // and member tests have data to pick from.
        Host.runUntil(10000, () -> act.lv.size() > 0 && DB.member().count() > 0);
        return act;
    }

    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        // Takes only the next started intent, not the last matching one, so callers must drain or
        // consume earlier intents first. If nothing was started, i is null and the next line
        // throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Opens the team chat from its row on the home list. */
    private CommunicationActivity openChat() throws Exception {
        MainList_Activity main = mainList();
        ListView list = main.main_list.getRefreshableView();
        // The intent queue was drained inside mainList, so the next intent started() reads is the
        // one this click on position 1 starts.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return started(main, CommunicationActivity.class);
    }

    /** Waits until the chat shows a message of this type that the server has taken. */
    private MsgList.MsgResult sent(CommunicationActivity chat, int type) throws Exception {
        // A one-element array, because a lambda cannot assign a local. The loop keeps the last
        // match, so when several messages of one type are shown, the lowest in the list wins. A
        // non-empty msgId means the server has taken the message.
        final MsgList.MsgResult[] got = {null};
        Host.runUntil(15000, () -> {
            for (MsgList.MsgResult m : chat.lv.getData())
                if (m.type == type && m.msgId.length() > 0)
                    got[0] = m;
            return got[0] != null;
        });
        return got[0];
    }

    private static File file(String name, byte[] data) throws Exception {
        // Writes into the app's cache dir, where the app's own code can read the file when it is
        // picked.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
        return f;
    }

    private static void touch(View v, int action) {
        // Down time and event time are both now, the pointer is at (1,1) and meta state is 0.
        // Dispatching straight to the view reaches its touch handling without any layout.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** Says words to the home list's voice search; waits until it opens a screen. */
    private static void voiceSearch(MainList_Activity main, String words) throws Exception {
        // The recognizer's result text is taken from this property, so it must be set before the
        // press.
        System.setProperty(SpeechRecognizer.TEXT_SETTING, words);
        View mic = main.findViewById(R.id.sound_search);
        touch(mic, MotionEvent.ACTION_DOWN);
        // One Host.step lets the press be handled; the release then follows at least 300 ms of
        // real time later.
        Host.step();
        Thread.sleep(300);
        touch(mic, MotionEvent.ACTION_UP);
        // Peeks rather than takes, so the intent stays queued for the caller's started().
        Host.runUntil(10000, () -> shadowOf(main).peekNextStartedActivity() != null);
    }

    @Test
    public void groupListShowsTeamChatUnreadAndTaskDot() throws Exception {
        teamUser();
        MainList_Activity main = mainList();
        ChatGroup team = main.lv.get(0);
        // The team's own chat is the first group row and has type 3.
        assertEquals(3, team.type);
        // A new team has no tasks, so the footer's red dot stays hidden.
        assertEquals(View.INVISIBLE, main.mFooter.mNewRedDot.getVisibility());
    }

    @Test
    public void voiceSearchOpensTheGroup() throws Exception {
        String team = teamUser();
        MainList_Activity main = mainList();
        voiceSearch(main, team);
        CommunicationActivity chat = started(main, CommunicationActivity.class);
        // The chat opened by saying the team name belongs to the first group row.
        assertEquals(main.lv.get(0).zid, chat.mGroupId);
    }

    @Test
    public void voiceSearchOpensAMembersChatUnderTheirName() throws Exception {
        teamUser();
        MainList_Activity main = mainList();
        invite("Bob");
        voiceSearch(main, "Bob");
        // This first chat screen has to make the one-to-one group; it finishes and starts a second
        // chat screen for that group.
        CommunicationActivity pair = started(main, CommunicationActivity.class);
        // A push of another chat while the pair's group is being made passes it by.
        MqttService.onRecvMqtt.run(JsonHelper.convertToObject("{\"pulltype\":\"team.data.pull\",\"trigger\":\"eamsg.msg.send\","
                + "\"params\":{\"zid\":\"" + Var.getUser().peopleId + "\"}}", MqttMsgData.class));
        // The push names the team's zid, not the pair's group being made, and the pair screen must
        // still finish.
        Host.runUntil(10000, pair::isFinishing);
        // The new one-to-one group is not stored yet when its chat opens.
        CommunicationActivity chat = started(pair, CommunicationActivity.class);
        // The title comes from the partner's name as given in invite, not from a stored group.
        assertEquals("Bob", chat.getSupportActionBar().getTitle().toString());
        // The owner's home row of the one-to-one chat shows the partner.
        MainList_Activity home = mainList();
        Host.runUntil(10000, () -> home.lv.getData().stream().anyMatch(g -> g.zid.equals(chat.mGroupId)));
        assertTrue(Teams.rowTexts(home.main_list.getRefreshableView()).contains("Bob|"));
    }

    @Test
    public void pickMembersCreatesDiscussionGroup() throws Exception {
        teamUser();
        MainList_Activity main = mainList();
        invite("Bob");
        // Opens a popup menu; its first item starts the member picker.
        main.findViewById(R.id.ib_listl).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        // populateItems builds the rows of a list that has had no layout, so getChildAt returns
        // real views.
        shadowOf(menu).populateItems();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ChooseMemberActivity pick = started(main, ChooseMemberActivity.class);
        ListView members = (ListView) pick.findViewById(R.id.member_listview);
        members.performItemClick(members.getChildAt(0), 0, 0);
        pick.findViewById(R.id.bt_ok).performClick();
        Host.runUntil(10000, pick::isFinishing);
        Intent result = shadowOf(pick).getResultIntent();
        // Robolectric does not route a finished screen's result to its caller by itself, so pick's
        // result is handed to main for the request main started for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        CommunicationActivity chat = started(main, CommunicationActivity.class);
        ChatGroup g = DB.chatGroup().f_zid().eq(chat.mGroupId).getFirst();
        // Picking one member from the menu's first item gives a stored group of type 2 with two
        // entries in who.
        assertEquals(2, g.type);
        assertEquals(2, g.who.size());
    }

    @Test
    public void pickedContactsCreateChatGroup() throws Exception {
        teamUser();
        mainList();
        String bob = invite("Bob");
        CreateChatGroupActivity create = Robolectric.buildActivity(CreateChatGroupActivity.class).setup().get();
        create.findViewById(R.id.chat_persons).performClick();
        ContactSelectedActivity contacts = started(create, ContactSelectedActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.contact_list);
        // Contacts load asynchronously; the rows must exist before they are populated and clicked.
        Host.runUntil(5000, () -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        // Clicks every row whose tel text equals the invited number, so the pick does not depend
        // on row order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.contact_tel)).getText().toString().equals(bob))
                list.performItemClick(row, i, 0);
        }
        contacts.findViewById(R.id.select_ok).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        // Each picked number is written followed by ';'.
        assertEquals(bob + ";", ((EditText) create.findViewById(R.id.chat_persons)).getText().toString());
        ((EditText) create.findViewById(R.id.chat_title)).setText("Pair");
        create.findViewById(R.id.button1).performClick();
        Host.runUntil(10000, create::isFinishing);
        CommunicationActivity chat = started(create, CommunicationActivity.class);
        assertEquals("Pair", DB.chatGroup().f_zid().eq(chat.mGroupId).getFirst().name);
    }

    @Test
    public void sendText() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.commu_text_input)).setText("hello team");
        chat.findViewById(R.id.commu_send).performClick();
        assertEquals("hello team", sent(chat, 0).content);
        // Exactly one row: the pending local row is replaced by the server's copy, not shown
        // twice.
        assertEquals(1, chat.lv.size());
    }

    @Test
    public void chatShowsTheNewestPageAndOlderOnAHeaderPull() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        EditText input = (EditText) chat.findViewById(R.id.commu_text_input);
        // Worked count: 52 sends of m0 to m51 with a 50-row page. At i == 50 the list holds m0 to
        // m49; at the end it holds the newest 50, m2 to m51, so index 0 is m2 and index 49 is m51.
        for (int i = 0; i < 52; i++) {
            input.setText("m" + i);
            chat.findViewById(R.id.commu_send).performClick();
            // Each send pulls the messages after the newest stored one: the first 50 come at once.
            if (i == 50)
                Host.runUntil(30000, () -> chat.lv.size() == 50 && "m49".equals(chat.lv.get(49).content));
        }
        // Oldest at the top; one sent after the first page was full is at the bottom.
        Host.runUntil(30000, () -> chat.lv.size() == 50 && "m51".equals(chat.lv.get(49).content)
                && chat.lv.get(49).msgId.length() > 0);
        assertEquals("m2", chat.lv.get(0).content);
        // With nothing stored the server's newest page shows; a header pull adds the older ones above.
        DB.msg().delete();
        chat.finish();
        CommunicationActivity again = openChat();
        Host.runUntil(10000, () -> again.lv.size() == 50);
        assertEquals("m51", again.lv.get(49).content);
        again.pullToRefreshView1.headerRefreshing();
        Host.runUntil(10000, () -> again.lv.size() == 52);
        assertEquals("m0", again.lv.get(0).content);
        assertEquals("m51", again.lv.get(51).content);
    }

    @Test
    public void sendVoice() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        System.setProperty(SpeechRecognizer.TEXT_SETTING, "开会");
        View talk = chat.findViewById(R.id.ib_sound);
        touch(talk, MotionEvent.ACTION_DOWN);
        Host.step();
        Thread.sleep(300);
        touch(talk, MotionEvent.ACTION_UP);
        // Releasing the talk button shows a dialog holding the recognized words; its OK button
        // sends them as a type 2 message.
        Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.editTextVoice) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("开会", sent(chat, 2).getSoundText());
    }

    /** Under native graphics, as the start command runs: a large picture is previewed, recompressed and sent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendPicture() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        // 800 x 800 random opaque pixels (alpha forced to 0xff) from seed 1 compress poorly as
        // JPEG, so the picture is large and the same on every run.
        int[] noise = new int[800 * 800];
        java.util.Random r = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++)
            noise[i] = 0xff000000 | r.nextInt(0x1000000);
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (FileOutputStream o = new FileOutputStream(pic)) {
            Bitmap.createBitmap(noise, 800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        chat.findViewById(R.id.imageViewPic).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser starts a picker for a result; the test answers it with the file's
        // Uri.
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        ImgSendActivity preview = started(chat, ImgSendActivity.class);
        // The preview must hold a decoded bitmap of non-zero width, which needs the native
        // graphics mode set on this test.
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imagePic)).getDrawable()).getBitmap();
        assertTrue(shown.getWidth() > 0);
        preview.findViewById(R.id.buttonSend).performClick();
        MsgList.MsgResult m = sent(chat, 1);
        MsgPic p = m.getContentPic();
        assertTrue(p.pic_id.length() > 0);
        // The chat row's thumbnail and the original, from the server.
        ImageView iv = new ImageView(chat);
        // Mode 1 fetches the thumbnail into getSmallPath and mode 0 fetches the original into
        // getPath.
        p.downImg(chat, m.groupId, iv, 1, null);
        p.downImg(chat, m.groupId, iv, 0, null);
        Host.runUntil(10000, () -> new File(p.getSmallPath()).length() > 0 && new File(p.getPath()).length() > 0);
        // The thumbnail must be smaller than a quarter of the original's size.
        assertTrue(new File(p.getSmallPath()).length() * 4 < new File(p.getPath()).length());
    }

    @Test
    public void sendLocation() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        // The location client reports this fix; its text part is what the sent type 5 message must
        // carry.
        System.setProperty(LocationClient.SETTING, "31.2,121.5,上海");
        chat.findViewById(R.id.imageViewLoca).performClick();
        MapBaiduActivity map = started(chat, MapBaiduActivity.class);
        // One step lets the map screen receive the fix before the confirm click sends it.
        Host.step();
        map.findViewById(R.id.textRight).performClick();
        assertEquals("上海", sent(chat, 5).getContentMap().text);
    }

    @Test
    public void sendFile() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        File doc = file("notes.txt", "minutes".getBytes("UTF-8"));
        chat.findViewById(R.id.imageViewAttach).performClick();
        FileSelectActivity browse = started(chat, FileSelectActivity.class);
        // The disks of this host are not the test's: its folder takes their place in the list.
        Field f = FileSelectActivity.class.getDeclaredField("lv");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") ListViewEx<File> lv = (ListViewEx<File>) f.get(browse);
        lv.clear();
        lv.add(Collections.singletonList(doc));
        ListView list = (ListView) browse.findViewById(R.id.listViewFile);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        browse.findViewById(R.id.textViewOK).performClick();
        assertEquals("notes.txt", sent(chat, 6).getAttach().name);
    }

    @Test
    public void sendCloudRecord() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        // Registers a cloud item for this user through the local server's admin endpoint; 200
        // means it was stored.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/admin/cloud?uid=" + Var.getUser().uid
                + "&dt=order&title=Order42&url=http://crm.example/o/42").openConnection();
        assertEquals(200, c.getResponseCode());
        chat.findViewById(R.id.ib_cloud).performClick();
        CloudActivity cloud = started(chat, CloudActivity.class);
        ListView items = ((com.handmark.pulltorefresh.library.PullToRefreshListView) cloud.findViewById(R.id.lv_cloud)).getRefreshableView();
        // Waits for more than one adapter item, because the click goes to position 1.
        Host.runUntil(10000, () -> items.getAdapter() != null && items.getAdapter().getCount() > 1);
        shadowOf(items).populateItems();
        items.performItemClick(items.getChildAt(1), 1, 1);
        MsgList.MsgResult record = sent(chat, 3);
        assertTrue(record.getContentUrl().getText().contains("Order42"));
        // Its link carries uid, url and time under the binding's key; the stand-in opens the item from it.
        String link = record.getContentUrl().getUrl();
        // The link must point at the cloud open path for this user with a p parameter and must not
        // contain the item's own URL; the link is also the assertion's failure message.
        assertTrue(link, link.contains("/cloud/open?uid=" + Var.getUser().uid + "&p=") && !link.contains("crm.example"));
        HttpURLConnection open = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are turned off so the 302 and its Location header can be read instead of
        // followed.
        open.setInstanceFollowRedirects(false);
        assertEquals(302, open.getResponseCode());
        assertEquals("http://crm.example/o/42", open.getHeaderField("Location"));
    }

    @Test
    public void resendFailedMessage() throws Exception {
        teamUser();
        CommunicationActivity chat = openChat();
        // A text whose send failed earlier, as FooterActionListenerImp stores it.
        MsgList.MsgResult m = new MsgList.MsgResult();
        m.groupId = chat.mGroupId;
        m.content = "again";
        m.sender = Var.getUser().uid;
        m.smt = System.currentTimeMillis() / 1000;
        m.sendTime = "" + m.smt;
        m.sendState = 1;
        DB.msg().insert(m, false);
        // The open chat picks up the inserted row without a reload.
        Host.runUntil(5000, () -> chat.lv.size() == 1);
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        shadowOf(list).populateItems();
        // Tapping the failed row opens a dialog whose OK button sends the text again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("again", sent(chat, 0).content);
        // Still one row: the resent message takes the failed one's place.
        assertEquals(1, chat.lv.size());
    }

    @Test
    public void pushedMessageIsNotified() throws Exception {
        teamUser();
        mainList();
        // The same user on a second device sends to the team chat; this device gets the push.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev2" + System.nanoTime() % 100000);
        Field id = Pack.class.getDeclaredField("deviceId");
        id.setAccessible(true);
        Object first = id.get(null);
        id.set(null, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onLogin(tel, "abcd1234");
        // The login screen finishes once the login succeeds.
        Host.runUntil(10000, login::isFinishing);
        MainList_Activity main = mainList();
        ListView groups = main.main_list.getRefreshableView();
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        CommunicationActivity chat = Robolectric.buildActivity(CommunicationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().pause().get();
        ((EditText) chat.findViewById(R.id.commu_text_input)).setText("ping");
        chat.findViewById(R.id.commu_send).performClick();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Host.runUntil(30000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification text ends with ': ping', after whatever prefix the app puts before the
        // message.
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith(": ping"));
        id.set(null, first);
    }
}
