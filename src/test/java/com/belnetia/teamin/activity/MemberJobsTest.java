/*
 * Robolectric tests of the member list and its invite and edit screens, each against a freshly
 * reset host. setUp also registers PhoneBook under the contacts authority, so the app's contact
 * queries read a small in-memory table that contact() fills and the tests update. The tests invite
 * by number, from phone contacts and by voice, edit the user's own entry, and pull to refresh.
 * Results arrive asynchronously, so each check polls the local member table or the list rows.
 * tearDown clears the recognizer text property that the voice test sets.
 */
package com.belnetia.teamin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.Host;
import com.belnetia.teamin.R;
import com.belnetia.teamin.provider.AppContentProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

/** The member jobs from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    @Before
    public void setUp() {
        // Host.reset goes first so the provider is registered in the new application.
        Host.reset();
        // Registered fresh in every test, so contacts from one test do not appear in another.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        System.clearProperty(SpeechRecognizer.TEXT_SETTING);
    }

    /** The phone's address book: the phone rows of ContactsContract, in a table of their columns. */
    public static class PhoneBook extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts only as long as this provider.
            db = SQLiteDatabase.create(null);
            // The column names are the values of the Phone constants used in contact():
            // DISPLAY_NAME, NUMBER (data1) and SORT_KEY_PRIMARY.
            db.execSQL("create table phones (_id integer primary key, display_name text, data1 text, sort_key text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored and every query reads the phones table; a projection or selection
            // that names another column fails in SQLite.
            return db.query("phones", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given uri, matching the usual insert contract.
            return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Used by the voice test to change a contact's number through the resolver.
            return db.update("phones", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Puts name with a new number into the phone's contacts; returns the number. */
    static String contact(String name) {
        // A fresh number per contact, so the invites below cannot clash with earlier members.
        String tel = Host.newTel();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
        // The sort key equals the name, so sorting by sort key orders contacts by name.
        v.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
        return tel;
    }

    /**
     * Returns null until the member row with that number is stored, so it works as a polling
     * condition.
     */
    static MemberListResult.Member member(String tel) {
        for (MemberListResult.Member m : DB.member().get())
            if (tel.equals(m.getTel()))
                return m;
        return null;
    }

    static ListView rows(MemberListActivity list) {
        // The member rows sit inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) list.findViewById(R.id.invite_list)).getRefreshableView();
    }

    @Test
    public void memberListPullSyncsFromServer() throws Exception {
        Teams.team();
        // Right after team creation the only stored member is the owner.
        Host.runUntil(10000, () -> DB.member().count() == 1);
        // A member missing from the local table while the owner is stored: the pull sends the stored ones.
        DB.member().f_tel().eq(ChatJobsTest.invite("Bob")).delete();
        ActivityController<MemberListActivity> screen = Robolectric.buildActivity(MemberListActivity.class).setup();
        final MemberListActivity list = screen.get();
        final TextView count = (TextView) list.findViewById(R.id.number_contact);
        // Before the pull the count label reflects the single stored member.
        assertEquals("1位成员", count.getText().toString());
        // The refresh listener is a private field of the pull-to-refresh library, so reflection
        // fires a refresh as a user pull would.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.invite_list);
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(pull)).onRefresh(pull);
        // The label changing to two members shows that the pull stored the member from the server.
        Host.runUntil(10000, () -> "2位成员".equals(count.getText().toString()));
        assertTrue(Teams.texts(rows(list)).contains("Bob"));

        // A pull whose answers come after the list is left: back on the list, it watches the member table as before.
        ShadowContentResolver resolver = shadowOf(list.getContentResolver());
        // Baseline number of observers on the member table, taken while the screen is showing.
        int watching = resolver.getContentObservers(AppContentProvider.MEMBER_URI).size();
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(pull)).onRefresh(pull);
        // The screen is left while the second pull is still in flight.
        screen.pause().stop();
        // Steps up to 50 times, 20 ms apart, until the stopped screen has dropped an observer; the
        // loop also ends when the limit is reached.
        for (int i = 0; i < 50 && resolver.getContentObservers(AppContentProvider.MEMBER_URI).size() < watching; i++) {
            Host.step();
            Thread.sleep(20);
        }
        screen.restart().start().resume();
        // Gives the late pull answers time to arrive after the screen is shown again.
        for (int i = 0; i < 25; i++) {
            Host.step();
            Thread.sleep(20);
        }
        // Equal counts mean the late answers neither removed the restored observer nor added
        // another.
        assertEquals(watching, resolver.getContentObservers(AppContentProvider.MEMBER_URI).size());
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
        // The screen finishes on OK at once, before the server answers the invite.
        assertTrue(add.isFinishing());
        Host.runUntil(10000, () -> member(tel) != null && Teams.texts(rows(list)).contains("Bob"));
    }

    @Test
    public void editOwnNameNicknameAndMemo() throws Exception {
        Teams.team();
        // Captured before the edit so the stored row can be found by uid.
        final String uid = Var.getUser().uid;
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        // The user's own row is found by their current name.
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
        // Saving one's own entry also updates the signed-in user's name.
        assertEquals("Alice", Var.getUser().name);
    }

    @Test
    public void inviteFromPhoneContacts() throws Exception {
        Teams.team();
        // Two contacts make the picker list two rows, and only Carol is picked.
        contact("Dora");
        final String tel = contact("Carol");
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        list.findViewById(R.id.contact_action).performClick();
        // Opened for a result; the same intent is used to return the picker's result.
        android.content.Intent pickIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ContactSelectedActivity pick = Robolectric.buildActivity(ContactSelectedActivity.class, pickIntent).setup().get();
        final ListView rows = (ListView) pick.findViewById(R.id.contact_list);
        // Contacts load asynchronously; two rows means both inserted contacts were read.
        Host.runUntil(5000, () -> rows.getAdapter().getCount() == 2);
        Teams.tapRow(rows, "Carol");
        pick.findViewById(R.id.select_ok).performClick();
        // Robolectric does not return results by itself, so the picker's result intent is
        // delivered to the list here.
        shadowOf(list).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        Host.runUntil(10000, () -> member(tel) != null && Teams.texts(rows(list)).contains("Carol"));
    }

    @Test
    public void inviteByVoiceFindsTheContact() throws Exception {
        Teams.team();
        contact("Erin");
        ActivityController<MemberListActivity> screen = Robolectric.buildActivity(MemberListActivity.class).setup();
        MemberListActivity list = screen.get();
        // One step lets the list read the phone's contacts once before the number changes.
        Host.step(); // the phone's contacts are read
        // Erin's number changes while another screen is shown; back on the list, the new one is invited.
        final String tel = Host.newTel();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
        // The selection matches on display_name, so only Erin's row gets the new number.
        list.getContentResolver().update(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v, "display_name=?", new String[]{"Erin"});
        // A full stop and restart cycle is the only way the screen can learn of the change before
        // the voice search.
        screen.pause().stop().restart().start().resume();
        Host.step();
        // The recognizer returns this text, which names Erin.
        System.setProperty(SpeechRecognizer.TEXT_SETTING, "请邀请Erin");
        View mic = list.findViewById(R.id.sound_search);
        // The mic works by press and hold: down starts listening, and up after the short wait ends
        // it.
        touch(mic, MotionEvent.ACTION_DOWN);
        Host.step();
        Thread.sleep(300);
        touch(mic, MotionEvent.ACTION_UP);
        // Waiting on the new number means the invite used the number read after the update, not
        // the first one.
        Host.runUntil(10000, () -> member(tel) != null);
        assertEquals("Erin", member(tel).getName());
    }

    static void touch(View v, int action) {
        // Single event at point (1, 1) with no meta state, using the same time for down and event
        // time.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }
}
