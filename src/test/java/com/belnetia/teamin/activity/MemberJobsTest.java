package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;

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

    /** Signs up a new user and creates a team through CreatePeopleActivity. */
    static void team() throws Exception {
        Host.signUp(Host.newTel(), "abcd1234");
        final CreatePeopleActivity act = Robolectric.buildActivity(CreatePeopleActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.people_name)).setText("Team");
        act.findViewById(R.id.create_people).performClick();
        Host.runUntil(10000, () -> act.isFinishing());
    }

    static MemberListResult.Member member(String tel) {
        for (MemberListResult.Member m : DB.member().get())
            if (tel.equals(m.getTel()))
                return m;
        return null;
    }

    @Test
    public void inviteByNumberAddsTheMember() throws Exception {
        team();
        System.out.println("people " + Var.getUser().peopleId);
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        list.findViewById(R.id.number_action).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        final AddMemberFromTelActivity add = Robolectric.buildActivity(AddMemberFromTelActivity.class, next).setup().get();
        final String tel = Host.newTel();
        ((EditText) add.findViewById(R.id.et_tel)).setText(tel);
        ((EditText) add.findViewById(R.id.et_name)).setText("Bob");
        add.findViewById(R.id.bt_ok).performClick();
        assertTrue(add.isFinishing());
        Host.runUntil(10000, () -> member(tel) != null);
        ListView lv = (ListView) list.findViewById(R.id.invite_list).findViewById(android.R.id.list);
        System.out.println("rows " + (lv == null ? -1 : lv.getAdapter().getCount()));
    }
}
