package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.model.DB;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * What the home list and the chat header show of other users' work: a group's unread flag, the
 * task red dot, and the newest task and memo above a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBadgesTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /** The row view of the group zid on the home list. */
    private static View row(MainList_Activity main, String zid) {
        ListView list = main.main_list.getRefreshableView();
        for (int i = 0; i < main.lv.size(); i++)
            if (zid.equals(main.lv.get(i).zid))
                return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        throw new AssertionError("no group " + zid);
    }

    /**
     * The owner of a new team invites tel as Ann, sends to the team chat and files the message as
     * a task for Ann; returns the team chat's id.
     */
    private String othersTask(String tel) throws Exception {
        String zid = Teams.team();
        AddMemberFromTelActivity add = Robolectric.buildActivity(AddMemberFromTelActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_tel)).setText(tel);
        ((EditText) add.findViewById(R.id.et_name)).setText("Ann");
        add.findViewById(R.id.bt_ok).performClick();
        Host.runUntil(10000, () -> DB.member().f_tel().eq(tel).getFirst() != null);
        // the home list's refresh brings the team chat's new member list
        Robolectric.buildActivity(MainList_Activity.class).setup();
        String ann = DB.member().f_tel().eq(tel).getFirst().getUid();
        Host.runUntil(10000, () -> DB.chatGroup().f_zid().eq(zid).getFirst() != null && DB.chatGroup().f_zid().eq(zid).getFirst().uidInWho(ann));
        MsgList.MsgResult msg = Teams.send(zid, "report due");
        TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class,
                new Intent().putExtra("msg_id", msg.msgId)).setup().get();
        Host.runUntil(5000, () -> ((EditText) edit.findViewById(R.id.task_content)).getText().length() > 0);
        edit.findViewById(R.id.task_exer).performClick();
        MemberSelectedActivity pick = Teams.next(edit, MemberSelectedActivity.class);
        Teams.tapRow((ListView) pick.findViewById(R.id.listViewMember), "Ann");
        pick.findViewById(R.id.buttonOK).performClick();
        edit.findViewById(R.id.task_save).performClick();
        Host.runUntil(10000, edit::isFinishing);

        return zid;
    }

    /**
     * The owner sends to the team chat and files it as a task for the invited member; the member
     * then signs up and opens the home list: the chat is flagged unread, the task dot is on, and it
     * goes off once the member has read the task.
     */
    @Test
    public void othersMessageAndTaskFlagTheHomeList() throws Exception {
        String tel = Host.newTel();
        String zid = othersTask(tel);
        Var.clearUser();
        Host.signUp(tel, "abcd1234");
        ActivityController<MainList_Activity> home = Robolectric.buildActivity(MainList_Activity.class).setup();
        MainList_Activity main = home.get();
        Host.runUntil(10000, () -> main.lv.size() > 0 && main.lv.get(0).unread == 1);
        View team = row(main, zid);
        assertEquals(View.VISIBLE, team.findViewById(R.id.new_flag).getVisibility());
        assertEquals("report due", ((TextView) team.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, main.mFooter.mNewRedDot.getVisibility());

        // the member opens the task from the footer's to-do list; back on the home list the dot is off
        home.pause();
        main.findViewById(R.id.todo_action).performClick();
        TaskListActivity tasks = Teams.next(main, TaskListActivity.class);
        Host.runUntil(10000, () -> tasks.lve.size() == 1);
        Teams.tapRow(((com.handmark.pulltorefresh.library.PullToRefreshListView) tasks.findViewById(R.id.task_list))
                .getRefreshableView(), "report due");
        TaskInfoActivity info = Teams.next(tasks, TaskInfoActivity.class);
        Host.runUntil(10000, () -> Teams.texts(info.findViewById(R.id.list_chat)).contains("report due"));
        home.resume();
        Host.runUntil(10000, () -> main.mFooter.mNewRedDot.getVisibility() == View.INVISIBLE);
    }

    /** The chat header shows the group's newest task and memo and opens their lists. */
    @Test
    public void chatHeaderShowsTaskAndMemoAndOpensTheirLists() throws Exception {
        String zid = Teams.team();
        TaskJobsTest.createTask(Teams.send(zid, "book the room"));
        MemoJobsTest.addMemo(Teams.send(zid, "door code 42"));
        CommunicationActivity chat = Robolectric.buildActivity(CommunicationActivity.class,
                CommunicationActivity.getIntent(Teams.home, zid, null)).setup().get();
        TextView task = (TextView) chat.findViewById(R.id.task_content);
        TextView memo = (TextView) chat.findViewById(R.id.reminder_content);
        Host.runUntil(5000, () -> task.isShown() && memo.isShown());
        assertEquals("book the room", task.getText().toString());
        assertEquals("door code 42", memo.getText().toString());

        task.performClick();
        TaskListActivity tasks = Teams.next(chat, TaskListActivity.class);
        Host.runUntil(10000, () -> tasks.lve.size() == 1);
        memo.performClick();
        Intent memos = shadowOf(chat).getNextStartedActivity();
        assertEquals(ReminderListActivity.class.getName(), memos.getComponent().getClassName());
        assertEquals(zid, memos.getStringExtra("group_id"));
    }
}
