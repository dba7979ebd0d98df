/*
 * Drives the memo features through real activity screens under Robolectric. A memo is added from a
 * message's detail screen, then listed, marked read, cancelled and restored. A voice message is
 * recorded, turned into a memo and played back from the memo list. Each test makes its own team
 * with Teams.team(), and the static helpers addMemo and sendVoice hand back the stored result.
 * Background work is awaited with Host.runUntil polls, so each check is a condition that must
 * become true within its timeout.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.model.DB;
import com.belnetia.model.MemoList;
import com.belnetia.model.MsgList;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AudioUtil;
import com.iflytek.cloud.SpeechRecognizer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** The memo jobs from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MemoJobsTest {

    @Before
    public void setUp() {
        // Every test starts from Host.reset() and then builds its own team, so no test depends on
        // another's data.
        Host.reset();
    }

    @After
    public void tearDown() {
        // sendVoice sets this property; tearDown runs even when a test fails partway, so the text
        // never reaches a later test.
        System.clearProperty(SpeechRecognizer.TEXT_SETTING);
    }

    /** Adds msg as a memo from its detail screen; returns the stored memo. */
    static MemoList.Memo addMemo(final MsgList.MsgResult msg) throws Exception {
        // setup() drives the screen through create, start and resume so its views can be clicked;
        // the msg_id extra is all it is given.
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class,
                new Intent().putExtra("msg_id", msg.msgId)).setup().get();
        // The memo entry closes the screen at once, while the memo is saved in the background,
        // hence the poll that follows.
        detail.findViewById(R.id.ll_memo_todo).performClick();
        assertTrue(detail.isFinishing());
        // A one-element array lets the lambda hand back the match, since captured locals must be
        // effectively final.
        final MemoList.Memo[] m = {null};
        Host.runUntil(10000, () -> {
            // A row whose cid is null or empty is skipped; if several rows match, the last one
            // scanned wins.
            for (MemoList.Memo r : DB.memo().get())
                if (msg.msgId.equals(r.msgId) && r.cid != null && r.cid.length() > 0)
                    m[0] = r;
            return m[0] != null;
        });
        return m[0];
    }

    @Test
    public void addMemoFromMessage() throws Exception {
        String zid = Teams.team();
        MsgList.MsgResult msg = Teams.send(zid, "remember the keys");
        MemoList.Memo memo = addMemo(msg);
        // The memo keeps the team the message was sent to as its groupId.
        assertEquals(zid, memo.groupId);
        // The message's own stored row is flagged as well, and isMemo turns 1 once the memo is
        // saved.
        Host.runUntil(5000, () -> DB.msg().f_msgID().eq(msg.msgId).getFirst().isMemo == 1);
    }

    @Test
    public void listMarkCancelAndRestoreMemos() throws Exception {
        String zid = Teams.team();
        final MemoList.Memo memo = addMemo(Teams.send(zid, "water plants"));
        // With the local memo table emptied, the row awaited below has to come from the list
        // screen's own load. That load also writes the memo back, which the reads by cid rely on.
        DB.memo().delete();
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class,
                new Intent().putExtra("group_id", zid)).setup().get();
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.reminder_list)).getRefreshableView();
        Host.runUntil(10000, () -> Teams.texts(lv).contains("water plants"));
        // The same index 1 is used for the child view and the click position, so the buttons used
        // below belong to the row that was clicked.
        View row = lv.getChildAt(1);
        lv.performItemClick(row, 1, 0);
        // Clicking the row marks the memo read at once; unread is 0 right after the click, with no
        // wait.
        assertEquals(0, DB.memo().f_cid().eq(memo.cid).getFirst().unread);
        TextView cancel = (TextView) row.findViewById(R.id.tv_recover);
        // The same tv_recover button toggles: the first click sets cancel to 1 and the second puts
        // it back to 0. Each change arrives asynchronously and is awaited.
        cancel.performClick();
        Host.runUntil(10000, () -> DB.memo().f_cid().eq(memo.cid).getFirst().cancel == 1);
        cancel.performClick();
        Host.runUntil(10000, () -> DB.memo().f_cid().eq(memo.cid).getFirst().cancel == 0);
    }

    /** Records a voice message through the chat footer's talk button; returns it once the server has it. */
    static MsgList.MsgResult sendVoice(String zid) throws Exception {
        CommunicationActivity chat = Robolectric.buildActivity(CommunicationActivity.class,
                new Intent().putExtra("group_id", zid)).setup().get();
        // Sets the text the recognizer reports for this recording; tearDown clears it.
        System.setProperty(SpeechRecognizer.TEXT_SETTING, "开会");
        View talk = chat.findViewById(R.id.ib_sound);
        // A down and then an up touch on ib_sound make a recording. Host.step() runs pending work
        // so recording begins, and the 300 ms sleep gives it some length before release.
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.step();
        Thread.sleep(300);
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // The confirmation dialog is recognised by its editTextVoice field, and its OK button
        // sends the voice message.
        Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.editTextVoice) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        final MsgList.MsgResult[] m = {null};
        Host.runUntil(15000, () -> {
            // A type 2 row with a non-empty msgId is taken as the sent voice message; an empty
            // msgId means it is not confirmed yet.
            for (MsgList.MsgResult r : chat.lv.getData())
                if (r.type == 2 && r.msgId.length() > 0)
                    m[0] = r;
            return m[0] != null;
        });
        chat.finish();
        return m[0];
    }

    @Test
    public void playVoiceMemo() throws Exception {
        String zid = Teams.team();
        MsgList.MsgResult voice = sendVoice(zid);
        // the device's player: the recording lasts half a second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        addMemo(voice);
        AudioUtil player = AudioUtil.getInstence(RuntimeEnvironment.getApplication());
        // Stops any playback left over from recording, so isPlaying below can only turn true
        // through the memo row's button.
        player.stopPlaying();
        // With the local audio file deleted, the row's play button has to fetch it again; the last
        // assert checks it came back with content.
        File aid = new File(voice.soundData.getAidPath());
        aid.delete();
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class,
                new Intent().putExtra("group_id", zid)).setup().get();
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.reminder_list)).getRefreshableView();
        // More than one child means a row exists at index 1 to tap.
        Host.runUntil(10000, () -> lv.getChildCount() > 1);
        lv.getChildAt(1).findViewById(R.id.ib_sound).performClick();
        // isPlaying turning true shows the fetched file reached the player, which reports a length
        // of 500 ms.
        Host.runUntil(10000, player::isPlaying);
        assertTrue(aid.length() > 0);
    }
}
