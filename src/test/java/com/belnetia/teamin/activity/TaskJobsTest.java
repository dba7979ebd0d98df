/*
 * Drives the task screens end to end under Robolectric. Each test builds a team and sends chat
 * messages through Teams, turns a message into a task with createTask, and then works on that task
 * through TaskInfoActivity, TaskEditActivity and TaskListActivity. Results are checked in the
 * local store through DB.task() and DB.msg(), and in the views, with Host.runUntil waiting for the
 * asynchronous work. Each next screen is built from the intent the previous one started, or built
 * fresh by info. Two private fields of the list widgets are reached by reflection to drive the
 * filter menu and pull-to-refresh.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.belnetia.model.DB;
import com.belnetia.model.MsgList;
import com.belnetia.model.TaskListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The task jobs from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Makes a task of msg through TaskEditActivity, the owner picked as executor. */
    static TaskListResult.Task createTask(final MsgList.MsgResult msg) throws Exception {
        // The "msg_id" extra names the source message; the edit screen fills task_content from it,
        // which the next wait relies on before anything is clicked.
        Intent i = new Intent().putExtra("msg_id", msg.msgId);
        final TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class, i).setup().get();
        final EditText content = (EditText) edit.findViewById(R.id.task_content);
        Host.runUntil(5000, () -> content.getText().length() > 0);
        edit.findViewById(R.id.task_exer).performClick();
        // Teams.next throws an AssertionError unless the last screen that edit started is a
        // MemberSelectedActivity, and then builds that screen from the started intent.
        MemberSelectedActivity pick = Teams.next(edit, MemberSelectedActivity.class);
        ListView lv = (ListView) pick.findViewById(R.id.listViewMember);
        // Picks the signed-in user's own row, so creator and executor are the same user.
        Teams.tapRow(lv, Var.getUser().name);
        pick.findViewById(R.id.buttonOK).performClick();
        // Pressing OK must finish the picker; only then is the task saved.
        assertTrue(pick.isFinishing());
        edit.findViewById(R.id.task_save).performClick();
        Host.runUntil(10000, () -> edit.isFinishing());
        // A one-element array lets the lambda store the found task, because a lambda can only
        // capture effectively final locals.
        final TaskListResult.Task[] t = {null};
        Host.runUntil(5000, () -> {
            // Each poll rescans every stored task, and the last one whose msgId matches the
            // message wins; the wait ends once one is found.
            for (TaskListResult.Task r : DB.task().get())
                if (msg.msgId.equals(r.msgId))
                    t[0] = r;
            return t[0] != null;
        });
        return t[0];
    }

    @Test
    public void createTaskFromMessageAndEditIt() throws Exception {
        String zid = Teams.team();
        MsgList.MsgResult msg = Teams.send(zid, "buy milk");
        final TaskListResult.Task t = createTask(msg);
        assertEquals("buy milk", t.content);
        // Making a task marks its source message with isTask set to 1.
        assertEquals(1, DB.msg().f_msgID().eq(msg.msgId).getFirst().isTask);

        TaskInfoActivity info = info(t.taskId);
        // Editing is reached from the detail screen's menu, not from the list.
        shadowOf(info).clickMenuItem(R.id.task_edit);
        final TaskEditActivity edit = Teams.next(info, TaskEditActivity.class);
        ((EditText) edit.findViewById(R.id.task_content)).setText("buy oat milk");
        edit.findViewById(R.id.task_save).performClick();
        Host.runUntil(10000, () -> edit.isFinishing());
        // The new content is read back from the stored row, not from the screen.
        assertEquals("buy oat milk", DB.task().f_tid().eq(t.taskId).getFirst().content);
    }

    /**
     * Builds a fresh detail screen for task tid. Each action below finishes its screen, so the
     * tests call this again to see the updated state.
     */
    static TaskInfoActivity info(String tid) {
        return Robolectric.buildActivity(TaskInfoActivity.class, new Intent().putExtra("task_id", tid)).setup().get();
    }

    @Test
    public void taskDetailRepliesClosesAndDeletes() throws Exception {
        String zid = Teams.team();
        final TaskListResult.Task t = createTask(Teams.send(zid, "call bob"));
        final TaskInfoActivity info = info(t.taskId);
        assertEquals("call bob", ((TextView) info.findViewById(R.id.task_content)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.task_exer)).getText().toString().contains(Var.getUser().name));
        // a reply goes into the task's thread and back to the chat
        ((EditText) info.findViewById(R.id.communication_footer).findViewById(R.id.commu_text_input)).setText("on it");
        info.findViewById(R.id.communication_footer).findViewById(R.id.commu_send).performClick();
        // Sending a reply finishes the detail screen and starts CommunicationActivity, as the next
        // assertion checks.
        Host.runUntil(10000, () -> info.isFinishing());
        assertEquals(CommunicationActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // The old screen is finishing, so the thread is read from a new one.
        final TaskInfoActivity again = info(t.taskId);
        final ViewGroup thread = (ViewGroup) again.findViewById(R.id.list_chat);
        Host.runUntil(10000, () -> Teams.texts(thread).contains("on it"));
        // the creator closes it
        again.findViewById(R.id.task_quik).performClick();
        // btn_true confirms the close; the wait then holds until the stored status becomes "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        Host.runUntil(10000, () -> again.isFinishing() && "1".equals(DB.task().f_tid().eq(t.taskId).getFirst().status));
        // and deletes it
        final TaskInfoActivity last = info(t.taskId);
        shadowOf(last).clickMenuItem(R.id.task_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.runUntil(10000, () -> last.isFinishing());
        // Deleting keeps the row and sets cancel to 1, since getFirst still finds the row here.
        assertEquals(1, DB.task().f_tid().eq(t.taskId).getFirst().cancel);
    }

    /**
     * Counts the entries in the activity's lve field, not the rows drawn, so the checks do not
     * depend on layout.
     */
    static int rows(TaskListActivity list) {
        return list.lve.size();
    }

    /** Taps entry pos of the list's filter menu, as the drop-down shows it. */
    static void filter(TaskListActivity list, int pos) throws Exception {
        // Clicking ib_listl opens the drop-down filter menu.
        list.findViewById(R.id.ib_listl).performClick();
        // listMenu does not expose its ListView, so the private "listView" field is read by
        // reflection.
        java.lang.reflect.Field f = list.listMenu.getClass().getDeclaredField("listView");
        f.setAccessible(true);
        ListView menu = (ListView) f.get(list.listMenu);
        // Passes pos as both position and id; getChildAt(pos) only finds a row that the menu has
        // already laid out.
        menu.performItemClick(menu.getChildAt(pos), pos, pos);
    }

    @Test
    public void listTasksFiltersTodayAndPulls() throws Exception {
        String zid = Teams.team();
        final TaskListResult.Task open = createTask(Teams.send(zid, "open one"));
        Thread.sleep(1000); // deadlines (now, in seconds) apart
        final TaskListResult.Task done = createTask(Teams.send(zid, "done one"));
        final TaskInfoActivity info = info(done.taskId);
        info.findViewById(R.id.task_quik).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        Host.runUntil(10000, () -> info.isFinishing());

        final TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class,
                TaskListActivity.getIntent(Teams.home, zid, null)).setup().get();
        // Both tasks, the open one and the closed one, belong to the same user and team, so the
        // unfiltered list shows two.
        Host.runUntil(10000, () -> rows(list) == 2);
        filter(list, 1); // done
        Host.runUntil(10000, () -> rows(list) == 1 && list.lve.get(0).taskId.equals(done.taskId));
        filter(list, 2); // open
        Host.runUntil(10000, () -> rows(list) == 1 && list.lve.get(0).taskId.equals(open.taskId));
        // the only row, at the top, is due today: the button finds it
        list.findViewById(R.id.imagebutton_today).performClick();
        assertNotEquals("没有今日任务!", ShadowToast.getTextOfLatestToast());
        filter(list, 0); // all
        Host.runUntil(10000, () -> rows(list) == 2);
        // pulled down, the list comes back from the server; pulled up, older ones are added
        DB.task().delete();
        Host.runUntil(5000, () -> rows(list) == 0);
        // The library keeps its refresh listener in a private field, so the test calls that
        // listener directly instead of simulating a drag.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = pullListener(list);
        pull.onPullDownToRefresh((PullToRefreshListView) list.findViewById(R.id.task_list));
        Host.runUntil(10000, () -> rows(list) == 2);
        // Only the open task is removed locally; pulling up then brings it back as an older entry,
        // making two rows again.
        DB.task().f_tid().eq(open.taskId).delete();
        Host.runUntil(5000, () -> rows(list) == 1);
        pull.onPullUpToRefresh((PullToRefreshListView) list.findViewById(R.id.task_list));
        Host.runUntil(10000, () -> rows(list) == 2);
    }

    @SuppressWarnings("unchecked")
    static PullToRefreshBase.OnRefreshListener2<ListView> pullListener(TaskListActivity list) throws Exception {
        // Reads mOnRefreshListener2 from the PullToRefreshBase that backs task_list; the cast is
        // unchecked because Field.get returns Object.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list.findViewById(R.id.task_list));
    }

    @Test
    public void pickTaskToFileAMessageUnder() throws Exception {
        String zid = Teams.team();
        TaskListResult.Task t = createTask(Teams.send(zid, "trip plan"));
        MsgList.MsgResult later = Teams.send(zid, "tickets booked");
        final TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class,
                TaskListActivity.getIntent(Teams.home, zid, later.msgId)).setup().get();
        // The new team holds only the task made just above.
        Host.runUntil(10000, () -> rows(list) == 1);
        Teams.tapRow(((PullToRefreshListView) list.findViewById(R.id.task_list)).getRefreshableView(), "trip plan");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming closes the list at once, but the message reaches the task's thread only after
        // the asynchronous wait below.
        assertTrue(list.isFinishing());
        final ViewGroup thread = (ViewGroup) info(t.taskId).findViewById(R.id.list_chat);
        Host.runUntil(10000, () -> Teams.texts(thread).contains("tickets booked"));
    }

    /** A member who did not create the task answers it with a quick reply. */
    @Test
    public void memberQuickRepliesToATask() throws Exception {
        String zid = Teams.team();
        final String tel = Host.newTel();
        AddMemberFromTelActivity add = Robolectric.buildActivity(AddMemberFromTelActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_tel)).setText(tel);
        ((EditText) add.findViewById(R.id.et_name)).setText("Bob");
        // The owner adds a member by phone number and waits for that member's row in the local
        // store.
        add.findViewById(R.id.bt_ok).performClick();
        Host.runUntil(10000, () -> DB.member().f_tel().eq(tel).getFirst() != null);
        TaskListResult.Task t = createTask(Teams.send(zid, "paint the fence"));
        // Dropping the owner's session and signing up with the added number makes this device act
        // as the member.
        Var.clearUser();
        Host.signUp(tel, "abcd1234");
        final TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class,
                TaskListActivity.getIntent(Teams.home, zid, null)).setup().get();
        Host.runUntil(10000, () -> rows(list) == 1);
        final TaskInfoActivity info = info(t.taskId);
        info.findViewById(R.id.task_quik).performClick();
        // The text of the quick-reply option is read first and looked for in the thread later, so
        // the test does not hardcode it.
        TextView reply = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2);
        final String text = reply.getText().toString();
        reply.performClick();
        Host.runUntil(10000, () -> info.isFinishing());
        final ViewGroup thread = (ViewGroup) info(t.taskId).findViewById(R.id.list_chat);
        Host.runUntil(10000, () -> Teams.texts(thread).contains(text));
        // A member's quick reply leaves status at "0", unlike the creator's close in
        // taskDetailRepliesClosesAndDeletes, which sets "1".
        assertEquals("0", DB.task().f_tid().eq(t.taskId).getFirst().status);
    }
}
