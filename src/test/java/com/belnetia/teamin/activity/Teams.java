package com.belnetia.teamin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belnetia.model.DB;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;

import org.robolectric.Robolectric;

/** Test set-up through the app's own screens: a signed-up owner with a team, messages in its chat. */
final class Teams {
    /** The main list, open beneath every other screen as in the app. */
    static MainList_Activity home;

    private Teams() {
    }

    /** Signs up a new user, creates a team through CreatePeopleActivity; returns the team chat's id. */
    static String team() throws Exception {
        Host.signUp(Host.newTel(), "abcd1234");
        final CreatePeopleActivity act = Robolectric.buildActivity(CreatePeopleActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.people_name)).setText("Team");
        act.findViewById(R.id.create_people).performClick();
        Host.runUntil(10000, () -> act.isFinishing());
        // the router opens the team entry page, which syncs the members
        NavigationActivity nav = next(act, NavigationActivity.class);
        AccessTeamActivity entry = next(nav, AccessTeamActivity.class);
        final String uid = Var.getUser().uid;
        Host.runUntil(10000, () -> DB.member().f_uid().eq(uid).getFirst() != null);
        entry.findViewById(R.id.team_entry).performClick();
        home = next(entry, MainList_Activity.class);
        Host.step();
        return Var.getUser().peopleId;
    }

    /** Sends text in the chat of zid through its footer; returns the message once the server has it. */
    static MsgList.MsgResult send(String zid, final String text) throws Exception {
        Intent i = new Intent().putExtra("group_id", zid);
        CommunicationActivity chat = Robolectric.buildActivity(CommunicationActivity.class, i).setup().get();
        ((EditText) chat.findViewById(R.id.commu_text_input)).setText(text);
        chat.findViewById(R.id.commu_send).performClick();
        final MsgList.MsgResult[] m = {null};
        Host.runUntil(10000, () -> {
            for (MsgList.MsgResult r : DB.msg().get())
                if (text.equals(r.content) && r.msgId.length() > 0)
                    m[0] = r;
            return m[0] != null;
        });
        chat.finish();
        return m[0];
    }

    /** The activity a screen started last, built and set up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !cls.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError(cls.getSimpleName() + " not started: " + i);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Taps the row of a ListView whose text shows name. */
    static void tapRow(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(name)) {
                lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The texts of every row that the adapter of lv makes. */
    static String rowTexts(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        return sb.toString();
    }

    static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText().toString() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
