package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member jobs from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    static MemberListResult.Member member(String tel) {
        for (MemberListResult.Member m : DB.member().get())
            if (tel.equals(m.getTel()))
                return m;
        return null;
    }

    static ListView rows(MemberListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.invite_list)).getRefreshableView();
    }

    @Test
    public void memberListPullSyncsFromServer() throws Exception {
        Teams.team();
        DB.member().delete();
        final MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        final TextView count = (TextView) list.findViewById(R.id.number_contact);
        assertEquals("0位成员", count.getText().toString());
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.invite_list);
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(pull)).onRefresh(pull);
        Host.runUntil(10000, () -> "1位成员".equals(count.getText().toString()));
        assertTrue(Teams.texts(rows(list)).contains(Var.getUser().name));
    }

    @Test
    public void inviteByNumberAddsTheMember() throws Exception {
        Teams.team();
        final MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        list.findViewById(R.id.number_action).performClick();
        final AddMemberFromTelActivity add = Teams.next(list, AddMemberFromTelActivity.class);
        final String tel = Host.newTel();
        ((EditText) add.findViewById(R.id.et_tel)).setText(tel);
        ((EditText) add.findViewById(R.id.et_name)).setText("Bob");
        add.findViewById(R.id.bt_ok).performClick();
        assertTrue(add.isFinishing());
        Host.runUntil(10000, () -> member(tel) != null && Teams.texts(rows(list)).contains("Bob"));
    }

    @Test
    public void editOwnNameNicknameAndMemo() throws Exception {
        Teams.team();
        final String uid = Var.getUser().uid;
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        Teams.tapRow(rows(list), Var.getUser().name);
        final EditMemberActivity edit = Teams.next(list, EditMemberActivity.class);
        assertEquals(Var.getUser().telphone, ((TextView) edit.findViewById(R.id.tv_tel)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Al");
        ((EditText) edit.findViewById(R.id.et_memo)).setText("boss");
        edit.findViewById(R.id.btn_ok).performClick();
        Host.runUntil(10000, () -> {
            MemberListResult.Member m = DB.member().f_uid().eq(uid).getFirst();
            return "Alice".equals(m.getName()) && "Al".equals(m.nick_name);
        });
        assertEquals("Alice", Var.getUser().name);
    }
}
