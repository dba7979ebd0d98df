// Stand-in for the iFlytek speech SDK: reads the phone's contact names (one a line) for the
// contact lexicon and reports them on the main thread.
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

public class ContactManager {
    public interface ContactListener {
        void onContactQueryFinish(String contactInfos, boolean changeFlag);
    }

    private static String lastNames = null;

    private final Context context;
    private final ContactListener listener;

    private ContactManager(Context context, ContactListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ContactManager createManager(Context context, ContactListener listener) {
        return new ContactManager(context, listener);
    }

    public void asyncQueryAllContactsName() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String names = queryNames();
                boolean changed = !names.equals(lastNames);
                lastNames = names;
                listener.onContactQueryFinish(names, changed);
            }
        });
    }

    private String queryNames() {
        StringBuilder sb = new StringBuilder();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            while (c != null && c.moveToNext()) {
                String name = c.getString(0);
                if (name == null || name.length() == 0) continue;
                if (sb.length() > 0) sb.append('\n');
                sb.append(name);
            }
        } catch (SecurityException e) {
            // no permission to read contacts: an empty list
        } finally {
            if (c != null) c.close();
        }
        return sb.toString();
    }
}
