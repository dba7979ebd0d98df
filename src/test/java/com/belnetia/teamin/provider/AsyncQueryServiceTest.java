/*
 * Runs insert, update, query and delete through an AsyncQueryService subclass against a freshly
 * cleared AppContentProvider. The subclass records each completion in done and keeps the queried
 * cursor. Each step awaits its callback before the next starts, because each one depends on the
 * row the previous step left. await sleeps and idles the main looper in turns, so callbacks posted
 * to the main thread get to run.
 */
package com.belnetia.teamin.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Insert, query, update and delete through AsyncQueryService reach AppContentProvider, and each
 *  completes with its callback on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AsyncQueryServiceTest {

    /**
     * Holds one entry per finished operation, such as "update 1"; await looks entries up by exact
     * text.
     */
    private final List<String> done = new ArrayList<>();
    /**
     * Set by onQueryComplete; the test closes it.
     */
    private Cursor cursor;
    private Service service;

    private class Service extends AsyncQueryService {
        Service() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // Records only whether the provider returned a uri.
            done.add("insert " + (uri != null));
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            cursor = c;
            // The cookie passed to startQuery comes back here, so "q" marks this query.
            done.add("query " + cookie);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // result is the number of rows changed, so one matching row gives "update 1".
            done.add("update " + result);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            done.add("delete " + result);
        }
    }

    @Before
    public void setUp() {
        // Clearing first means no row with uid u1 exists before the insert.
        AppSQLiteOpenHelper.getInstence(RuntimeEnvironment.getApplication(), null).clear();
        // Registers the provider under its authority so the resolver calls reach it.
        Robolectric.setupContentProvider(AppContentProvider.class, AppContentProvider.mAuthority);
        service = new Service();
    }

    @Test
    public void operationsReachTheProviderWithTheirCallbacks() throws Exception {
        ContentValues v = new ContentValues();
        v.put("uid", "u1");
        v.put("name", "Ann");
        service.startInsert(service.getNextToken(), null, AppContentProvider.MEMBER_URI, v, 0);
        await("insert true");

        ContentValues n = new ContentValues();
        n.put("name", "Ann B");
        service.startUpdate(service.getNextToken(), null, AppContentProvider.MEMBER_URI, n,
                "uid =?", new String[]{"u1"}, 0);
        await("update 1");

        service.startQuery(service.getNextToken(), "q", AppContentProvider.MEMBER_URI,
                new String[]{"name"}, "uid =?", new String[]{"u1"}, null);
        await("query q");
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals("Ann B", cursor.getString(0));
        cursor.close();

        service.startDelete(service.getNextToken(), null, AppContentProvider.MEMBER_URI,
                "uid=?", new String[]{"u1"}, 0);
        await("delete 1");
    }

    /**
     * Polls for at most 5000 ms: it sleeps 5 ms and then runs the main looper's pending tasks, so
     * about 1000 rounds are possible.
     */
    private void await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.contains(event) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        // On timeout the failure message lists every event seen so far.
        assertTrue(event + " not in " + done, done.contains(event));
    }
}
