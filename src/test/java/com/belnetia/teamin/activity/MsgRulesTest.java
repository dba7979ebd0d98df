/*
 * Checks two rules. UrlActivity.addTaskAndMemo decides which entries a title-bar PopListMenu gets
 * and whether its anchor shows, and MsgDetailActivity closes when msg_id has no stored message. A
 * bare Activity built in setUp gives the menus and views their context.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belnetia.model.MsgList;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.vm.PopListMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the message screens rest on: which title-bar entries a message offers, and a message that is gone. */
@RunWith(RobolectricTestRunner.class)
public class MsgRulesTest {
    Activity act;

    @Before
    public void setUp() {
        Host.reset();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void messageFiledAndNotedOffersOnlyItsApprovalAndForward() {
        MsgList.MsgResult m = new MsgList.MsgResult();
        m.taskid = "t1";
        m.isMemo = 1;
        m.approve = 1;
        PopListMenu menu = new PopListMenu(act);
        // The leftover entry shows that addTaskAndMemo replaces earlier entries rather than adding
        // to them.
        menu.addItem("old", null);
        View anchor = new View(act);
        UrlActivity.addTaskAndMemo(m, menu, act, anchor, true);
        // With taskid set and both isMemo and approve at 1, just these two entries remain, in this
        // order.
        assertEquals(Arrays.asList("相关审批", "转发"), menu.getItemList());
        assertEquals(View.VISIBLE, anchor.getVisibility());
    }

    @Test
    public void noMessageHidesTheMenu() {
        PopListMenu menu = new PopListMenu(act);
        menu.addItem("old", null);
        View anchor = new View(act);
        // A null message empties the menu and sets the anchor to GONE.
        UrlActivity.addTaskAndMemo(null, menu, act, anchor, false);
        assertTrue(menu.getItemList().isEmpty());
        assertEquals(View.GONE, anchor.getVisibility());
    }

    @Test
    public void detailOfAMissingMessageCloses() {
        // An id with no stored message, so the detail screen finishes during setup.
        Intent i = new Intent(act, MsgDetailActivity.class).putExtra("msg_id", "0123456789abcdef");
        MsgDetailActivity d = Robolectric.buildActivity(MsgDetailActivity.class, i).setup().get();
        assertTrue(d.isFinishing());
    }
}
