/*
 * Exercises the actions on a single chat message under Robolectric: recall, download, copy,
 * forward, incoming share, picture save, map and link screens, voice playback, approval, filing
 * under a task and opening a file. Each test first calls openTeamChat, which signs up a fresh
 * user, creates a team, opens its chat and fills the chat and zid fields that the helpers share.
 * Messages are sent through the chat's listener, and shownWhen waits until the chat lists a copy
 * with a server msgId. Rows are tapped by position in the chat data, and each following screen is
 * built by hand from the intent the previous screen started. Dialog and popup entries are picked
 * by label text, and outcomes are checked by polling the stored message.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;

import com.baidu.mapapi.map.Marker;
import com.belnetia.model.DB;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.utils.AudioUtil;
import com.belnetia.teamin.view.ChatUrlView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The actions on a message, from its chat row and the message screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {
    /**
     * Set by openTeamChat; attachmentRowFilesUnderATask replaces it with a freshly opened chat.
     */
    ActivityController<CommunicationActivity> chat;
    /**
     * The new team's id, read from the user's peopleId once the team has been created.
     */
    String zid;

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void clearSettings() {
        // receivedLocationShowsOnTheMap sets this property; clearing it after every test keeps it
        // from reaching the next one.
        System.clearProperty("fake.location");
    }

    /** A new user with a team of their own; the home list has loaded its groups and the team's chat is open. */
    void openTeamChat() throws Exception {
        Host.signUp(Host.newTel(), "abcd1234");
        // A name built from System.nanoTime() gives each run its own team name.
        CreatePeopleActivity cp = Robolectric.buildActivity(CreatePeopleActivity.class).setup().get();
        ((EditText) cp.findViewById(R.id.people_name)).setText("t" + System.nanoTime());
        ((Button) cp.findViewById(R.id.create_people)).performClick();
        // Waits for the create screen to finish before the team id is read from the user.
        Host.runUntil(10000, cp::isFinishing);
        zid = Var.getUser().peopleId;
        // The home list is set up and left open. The poll waits until the team's chat group is in
        // the database and the user's own entry is in MemberDataCache.
        Robolectric.buildActivity(MainList_Activity.class).setup();
        Host.runUntil(10000, () -> DB.chatGroup().f_zid().eq(zid).getFirst() != null
                && MemberDataCache.getInstence(cp).getMemberById(Var.getUser().uid) != null);
        chat = Robolectric.buildActivity(CommunicationActivity.class,
                CommunicationActivity.getIntent(cp, zid, null)).setup();
    }

    /** Sends content of a type through the chat footer and waits until the chat shows the server's copy. */
    MsgList.MsgResult send(String content, int type) throws Exception {
        // onSendMsg is the footer listener's entry point, so the message takes the same path as a
        // typed one; shownWhen then matches it by content.
        chat.get().listener.onSendMsg(content, type);
        // If the same content was sent before, the last matching row in list order is returned.
        return shownWhen(m -> content.equals(m.content));
    }

    /**
     * A one-method interface for the lambdas shownWhen tests each row with.
     */
    interface Match {
        boolean ok(MsgList.MsgResult m);
    }

    /** Waits until the chat shows a confirmed message that matches, and returns it. */
    MsgList.MsgResult shownWhen(Match match) throws Exception {
        MsgList.MsgResult[] found = {null};
        Host.runUntil(10000, () -> {
            // Rows with an empty msgId are not yet confirmed and never match; among several
            // matches, the last in list order wins.
            for (MsgList.MsgResult m : chat.get().lv.getData())
                if (!m.msgId.isEmpty() && match.ok(m)) found[0] = m;
            return found[0] != null;
        });
        return found[0];
    }

    MsgList.MsgResult stored(String msgId) {
        // Reads the stored copy by msgId, so checks see what the app saved rather than the chat's
        // in-memory list.
        return DB.msg().f_msgID().eq(msgId).getFirst();
    }

    /** Taps the message's chat row. */
    void tapRow(MsgList.MsgResult m) {
        // The row is found by msgId, not by identity, so a different instance of the same message
        // still locates its position.
        List<MsgList.MsgResult> d = chat.get().lv.getData();
        for (int i = 0; i < d.size(); i++)
            if (m.msgId.equals(d.get(i).msgId)) {
                // Clicks by position through the list's shadow, which fires the item click
                // listener set on mListView.
                shadowOf(chat.get().mListView).performItemClick(i);
                return;
            }
        throw new AssertionError("no row");
    }

    /** The screen that act started last, created and resumed. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity act, Class<T> cls) {
        // Robolectric records started activities instead of launching them. This takes the latest
        // one from act, checks its class, then builds it from that same intent so its extras
        // arrive.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Picks the entry of the list dialog shown last. */
    void pickInDialog(String label) {
        // Uses the most recent AlertDialog that shows a list of items, matching entries by their
        // exact text.
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = d.getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().equals(label)) {
                d.clickOnItem(i);
                return;
            }
        throw new AssertionError("no entry " + label);
    }

    /** Opens a title-bar drop-down menu and picks an entry. */
    void pickInMenu(View anchor, String label) throws Exception {
        anchor.performClick();
        // The drop-down is a PopupWindow whose content holds a ListView with id listView; entries
        // are compared by their toString().
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) pw.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (label.equals(lv.getAdapter().getItem(i).toString())) {
                shadowOf(lv).performItemClick(i);
                return;
            }
        throw new AssertionError("no entry " + label);
    }

    /** Presses OK in the confirmation dialog shown last. */
    void confirm() {
        // Presses btn_ok of whichever dialog came last, so call it right after the dialog in
        // question opens.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Writes size zero bytes to a file in the app cache, giving an attachment of exact known
     * length. An existing file of the same name is overwritten.
     */
    File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void attachmentRowRecallsTheMessage() throws Exception {
        openTeamChat();
        // saveAttachMsg sends the file at this path as an attachment; the row is then found by
        // type 6.
        chat.get().listener.saveAttachMsg(file("plan.txt", 100).getPath());
        MsgList.MsgResult m = shownWhen(x -> x.type == 6);
        tapRow(m);
        // The entry's effect is checked by the stored message's type changing to 10.
        pickInDialog("撤销");
        Host.runUntil(10000, () -> stored(m.msgId).type == 10);
    }

    @Test
    public void attachmentRowDownloadsTheFile() throws Exception {
        openTeamChat();
        File f = file("report.txt", 300);
        chat.get().listener.saveAttachMsg(f.getPath());
        MsgList.MsgResult m = shownWhen(x -> x.type == 6);
        // With the local file deleted, the download entry must fetch the 300 bytes back;
        // getAllPath stays empty until the file is present.
        f.delete();
        tapRow(m);
        pickInDialog("下载");
        Host.runUntil(10000, () -> !m.getAttach().getAllPath(m).isEmpty());
        // The downloaded file must have the same 300-byte length as the one sent.
        assertEquals(300, new File(m.getAttach().getAllPath(m)).length());
    }

    @Test
    public void detailMenuCopiesTheText() throws Exception {
        openTeamChat();
        MsgList.MsgResult m = send("hello detail", 0);
        tapRow(m);
        // Tapping a text row opens MsgDetailActivity, whose title-bar button ib_listl holds the
        // drop-down.
        MsgDetailActivity d = next(chat.get(), MsgDetailActivity.class);
        pickInMenu(d.findViewById(R.id.ib_listl), "复制");
        ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text as the first item of the primary clip.
        assertEquals("hello detail", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void detailMenuRecalls() throws Exception {
        openTeamChat();
        MsgList.MsgResult m = send("to recall", 0);
        tapRow(m);
        MsgDetailActivity d = next(chat.get(), MsgDetailActivity.class);
        pickInMenu(d.findViewById(R.id.ib_listl), "撤销");
        // This entry both closes the detail screen and changes the stored type to 10; the poll
        // requires both.
        Host.runUntil(10000, () -> d.isFinishing() && stored(m.msgId).type == 10);
    }

    @Test
    public void forwardFromDetailToAGroup() throws Exception {
        openTeamChat();
        MsgList.MsgResult m = send("pass it on", 0);
        tapRow(m);
        MsgDetailActivity d = next(chat.get(), MsgDetailActivity.class);
        pickInMenu(d.findViewById(R.id.ib_listl), "转发");
        ShareSelectActivity s = next(d, ShareSelectActivity.class);
        // The first group is picked; the count of 2 below shows it was this team's chat.
        shadowOf(s.listViewGroup).performItemClick(0);
        confirm();
        // Success is two confirmed copies of the text in this chat: the original and the forwarded
        // one.
        Host.runUntil(10000, () -> s.isFinishing() && chat.get().lv.getData().stream()
                .filter(x -> !x.msgId.isEmpty() && "pass it on".equals(x.content)).count() == 2);
    }

    @Test
    public void sharedTextGoesToAGroup() throws Exception {
        openTeamChat();
        // A plain-text ACTION_SEND intent, of the kind another app's share sheet sends.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from outside");
        ReceiveShareActivity r = Robolectric.buildActivity(ReceiveShareActivity.class, send).setup().get();
        // ReceiveShareActivity finishes at once and hands the text on to ShareSelectActivity.
        assertTrue(r.isFinishing());
        ShareSelectActivity s = next(r, ShareSelectActivity.class);
        shadowOf(s.listViewGroup).performItemClick(0);
        confirm();
        Host.runUntil(10000, () -> s.isFinishing());
        // The shared text must then show up in the chat as a confirmed message.
        shownWhen(x -> "from outside".equals(x.content));
    }

    @Test
    public void pictureViewerDownloadsAndSaves() throws Exception {
        openTeamChat();
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // A 40 by 30 bitmap compressed to JPEG gives a real image file that can be decoded.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.get().listener.savePicMsg(pic.getPath(), false);
        MsgList.MsgResult m = shownWhen(x -> x.type == 1);
        File local = new File(m.getContentPic().getPath());
        // Deleting the local copy makes the viewer download the picture, and the poll on local
        // waits for that.
        local.delete();
        tapRow(m);
        ImageActivity img = next(chat.get(), ImageActivity.class);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs(); // as on a device
        Host.runUntil(10000, local::exists);
        // The action_settings item saves the picture into DCIM under the message's aid with a .jpg
        // ending.
        shadowOf(img).clickMenuItem(R.id.action_settings);
        assertTrue(new File(dcim, m.aid + ".jpg").exists());
    }

    @Test
    public void receivedLocationShowsOnTheMap() throws Exception {
        openTeamChat();
        // Sets a device position that differs from the message's own, so the marker check below
        // can tell them apart.
        System.setProperty("fake.location", "31.2,121.5,here");
        // Type 5 content is JSON with longitude, latitude and text as strings.
        MsgList.MsgResult m = send("{\"longitude\":\"116.4\",\"latitude\":\"39.9\",\"text\":\"office\"}", 5);
        tapRow(m);
        MapBaiduActivity map = next(chat.get(), MapBaiduActivity.class);
        // One Host.step lets the map screen place its overlays before the first one is read.
        Host.step();
        Marker mk = (Marker) map.bmapView.getMap().getOverlays().get(0);
        // The first overlay is the message's marker, at latitude 39.9 from the JSON to within
        // 1e-6.
        assertEquals(39.9, mk.getPosition().latitude, 1e-6);
        // This entry flags the message as a memo, seen as isMemo 1 on the stored copy.
        pickInMenu(map.ibListl, "加备忘");
        Host.runUntil(10000, () -> stored(m.msgId).isMemo == 1);
    }

    @Test
    public void linkMessageOpensInUrlActivity() throws Exception {
        openTeamChat();
        // Type 3 content is JSON carrying a title in text and a page in web_url.
        MsgList.MsgResult m = send("{\"dt\":\"product\",\"text\":\"a product\",\"web_url\":\"http://www.vendor.example/android/teamin_version.txt\",\"AppStrcodeKey\":\"\"}", 3);
        // indexOf finds the object shownWhen took from this same list, so row is its position in
        // the adapter.
        int row = chat.get().lv.getData().indexOf(m);
        // getView builds the row fresh from the adapter, and its ChatUrlView is clicked directly
        // instead of through an item click.
        View vi = chat.get().mListView.getAdapter().getView(row, null, chat.get().mListView);
        ((ChatUrlView) vi.findViewById(R.id.chaturlview_id)).performClick();
        UrlActivity u = next(chat.get(), UrlActivity.class);
        // The page title comes from the JSON's text field, and the web view loads web_url
        // unchanged.
        assertEquals("a product", u.title.getText().toString());
        assertEquals("http://www.vendor.example/android/teamin_version.txt", shadowOf(u.webView).getLastLoadedUrl());
        pickInMenu(u.ibListl, "加备忘");
        Host.runUntil(10000, () -> stored(m.msgId).isMemo == 1);
    }

    @Test
    public void voiceDetailDownloadsAndPlays() throws Exception {
        openTeamChat();
        // Sets the recognised text; the finally block clears it so a failed wait does not leave it
        // set.
        System.setProperty("fake.asr.text", "语音消息");
        try {
            // The listener's start and end calls are made directly, skipping touch events. The 500
            // ms sleep gives the recording some length.
            chat.get().listener.onStartSound(null);
            Thread.sleep(500);
            chat.get().listener.onEndSound();
            Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.editTextVoice) != null);
        } finally {
            System.clearProperty("fake.asr.text");
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        MsgList.MsgResult m = shownWhen(x -> x.type == 2);
        // Deleting the local audio makes the detail screen download it again before it can play.
        new File(m.soundData.getAidPath()).delete();
        // the device's player: the recording lasts half a second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        tapRow(m);
        MsgDetailActivity d = next(chat.get(), MsgDetailActivity.class);
        // Opening a voice message's detail starts playback; the poll waits for the shared player
        // to report playing.
        Host.runUntil(10000, () -> AudioUtil.getInstence(d).isPlaying());
        assertTrue(new File(m.soundData.getAidPath()).length() > 0);
    }

    /** A JPEG of the given size at least (the decoder ignores the bytes after the picture). */
    File picture(int size) throws Exception {
        // The size is part of the file name, so pictures of different sizes never overwrite each
        // other.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + size + ".jpg");
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Zero bytes after the JPEG make the file larger than size; with 1100 * 1024 below,
            // that is 1,126,400 bytes plus the image.
            out.write(new byte[size]);
        }
        return pic;
    }

    @Test
    public void largePictureOpensAsThumbnailAndIsRecalled() throws Exception {
        openTeamChat();
        // A picture this large makes the viewer offer the thumbnail entry that is picked next.
        chat.get().listener.savePicMsg(picture(1100 * 1024).getPath(), false);
        MsgList.MsgResult m = shownWhen(x -> x.type == 1);
        tapRow(m);
        ImageActivity img = next(chat.get(), ImageActivity.class);
        pickInDialog("打开缩略图");
        // Choosing the thumbnail writes the middle-size file, and its appearance is awaited.
        Host.runUntil(10000, () -> new File(m.getContentPic().getMiddlePath()).exists());
        shadowOf(img).clickMenuItem(R.id.action_img_cancel);
        // action_img_cancel closes the viewer and changes the stored type to 10; both are awaited.
        Host.runUntil(10000, () -> img.isFinishing() && stored(m.msgId).type == 10);
    }

    @Test
    public void attachmentRowStartsThenShowsAnApproval() throws Exception {
        openTeamChat();
        String tel = Host.newTel();
        // A second member is added by phone number so there is someone to pick, and the poll waits
        // for more than one member row.
        AddMemberFromTelActivity add = Robolectric.buildActivity(AddMemberFromTelActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_tel)).setText(tel);
        ((EditText) add.findViewById(R.id.et_name)).setText("Approver");
        add.findViewById(R.id.bt_ok).performClick();
        Host.runUntil(10000, () -> DB.member().get().size() > 1);
        chat.get().listener.saveAttachMsg(file("invoice.txt", 50).getPath());
        MsgList.MsgResult m = shownWhen(x -> x.type == 6);
        tapRow(m);
        // This entry opens member selection; confirming the first member sets approve to 1 on the
        // stored message.
        pickInDialog("发起审批");
        MemberSelectedActivity pick = next(chat.get(), MemberSelectedActivity.class);
        shadowOf((ListView) pick.findViewById(R.id.listViewMember)).performItemClick(0);
        pick.findViewById(R.id.buttonOK).performClick();
        Host.runUntil(10000, () -> stored(m.msgId).approve == 1);
        tapRow(m);
        // Once approve is 1, the row's dialog offers this entry, which starts
        // ArrpoveDetailActivity.
        pickInDialog("相关审批");
        assertEquals(ArrpoveDetailActivity.class.getName(),
                shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attachmentRowFilesUnderATask() throws Exception {
        openTeamChat();
        // a task made from a message's detail screen
        MsgList.MsgResult seed = send("prepare the offer", 0);
        tapRow(seed);
        MsgDetailActivity d = next(chat.get(), MsgDetailActivity.class);
        // ll_task_todo on the detail screen opens TaskEditActivity for this message.
        d.findViewById(R.id.ll_task_todo).performClick();
        TaskEditActivity te = next(d, TaskEditActivity.class);
        // task_exer opens member selection, and the first member is picked before the content is
        // filled in and saved.
        te.findViewById(R.id.task_exer).performClick();
        MemberSelectedActivity pick = next(te, MemberSelectedActivity.class);
        shadowOf((ListView) pick.findViewById(R.id.listViewMember)).performItemClick(0);
        pick.findViewById(R.id.buttonOK).performClick();
        ((EditText) te.findViewById(R.id.task_content)).setText("prepare the offer");
        te.findViewById(R.id.task_save).performClick();
        // Exactly one task must exist, so its id can be read from position 0.
        Host.runUntil(10000, () -> DB.task().get().size() == 1);
        String tid = DB.task().get().get(0).taskId;

        chat.get().listener.saveAttachMsg(file("offer.txt", 80).getPath());
        MsgList.MsgResult m = shownWhen(x -> x.type == 6);
        tapRow(m);
        pickInDialog("归入待办");
        TaskListActivity tl = next(chat.get(), TaskListActivity.class);
        ListView tasks = ((com.handmark.pulltorefresh.library.PullToRefreshListView) tl.findViewById(R.id.task_list)).getRefreshableView();
        Host.runUntil(10000, () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
        // The click position skips the header views and lands on the first task; confirm() then
        // accepts filing the attachment under it.
        shadowOf(tasks).performItemClick(tasks.getHeaderViewsCount());
        confirm();
        // the chat shows the server's copy again when opened
        chat = Robolectric.buildActivity(CommunicationActivity.class, CommunicationActivity.getIntent(tl, zid, null)).setup();
        // The reopened chat must show the attachment with taskid set to the new task's id.
        shownWhen(x -> x.msgId.equals(m.msgId) && tid.equals(x.taskid));
    }

    @Test
    public void attachmentRowOpensTheLocalFile() throws Exception {
        openTeamChat();
        File f = file("notes.txt", 120);
        chat.get().listener.saveAttachMsg(f.getPath());
        MsgList.MsgResult m = shownWhen(x -> x.type == 6);
        tapRow(m);
        pickInDialog("打开");
        // Open starts an ACTION_VIEW intent on the local file path; for a .txt file the type must
        // be text/plain.
        Intent view = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(f.getPath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());
    }
}
