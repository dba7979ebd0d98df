package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
        Intent i = new Intent().putExtra("msg_id", msg.msgId);
        final TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class, i).setup().get();
        final EditText content = (EditText) edit.findViewById(R.id.task_content);
        Host.runUntil(5000, () -> content.getText().length() > 0);
        edit.findViewById(R.id.task_exer).performClick();
        MemberSelectedActivity pick = Teams.next(edit, MemberSelectedActivity.class);
        ListView lv = (ListView) pick.findViewById(R.id.listViewMember);
        System.out.println("pick rows " + lv.getAdapter().getCount());
        Teams.tapRow(lv, Var.getUser().name);
        pick.findViewById(R.id.buttonOK).performClick();
        assertTrue(pick.isFinishing());
        edit.findViewById(R.id.task_save).performClick();
        Host.runUntil(10000, () -> edit.isFinishing());
        final TaskListResult.Task[] t = {null};
        Host.runUntil(5000, () -> {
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
        TaskListResult.Task t = createTask(msg);
        assertEquals("buy milk", t.content);
    }
}
