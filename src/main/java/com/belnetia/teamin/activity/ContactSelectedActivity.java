/*
 * Shows a searchable, multi-select contact list and returns the chosen phone numbers and uids to
 * the caller. The intent "type" chooses a ContactSelectedData that runs the query, with the
 * "selected_contact" list as filter, on an AsyncQueryService. The result cursor is wrapped in a
 * FilterCursorWrapper and handed to ContactAdapter. Typing in the search box narrows that wrapper,
 * and row clicks toggle numbers in mNumSet and uids in mIdSet. bindView reads mNumSet to mark
 * rows. Either button sets a result and closes the activity.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.ContactDataFactory;
import com.belnetia.teamin.bean.ContactSelectedData;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.FilterCursorWrapper;
import com.belnetia.teamin.view.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactSelectedActivity extends ActionBarActivity implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private static final String TAG = "ContactSelectedActivity";
    private ContactAdapter mAdapter;
    private Button mCancel;
    private ContactSelectedData mData;
    private EditText mETSearch;
    /**
     * The intent's "selected_contact" list, passed unchanged to the data object's query; it may be
     * null when the extra is absent.
     */
    private List<String> mFilter;

    private ListView mList;
    private Button mOk;
    private ContactQueryService mService;
    /**
     * Phone numbers of the picked rows; selection and row highlighting are keyed by number, so
     * rows sharing a number toggle together.
     */
    private HashSet<String> mNumSet = new HashSet<String>();
    /**
     * Uids of the picked rows, tracked alongside mNumSet only for rows whose data object returns a
     * non-null id.
     */
    private HashSet<String> mIdSet = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        int type = getIntent().getIntExtra("type", 0);
        final String action = getIntent().getStringExtra("action");
        // The filter and data object must exist before startQuery, which hands both to the query
        // service.
        mFilter = getQueryFilters();
        mData = ContactDataFactory.createData(type);
        initView();
        startQuery();

        // The title depends only on whether the "action" extra equals "action".
        if (null != action && action.equals("action")) {
            AppUtils.initActionBar2(this, "选择执行人", null);
        } else {
            AppUtils.initActionBar2(this, "通讯录", null);
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the last query cursor held by the adapter.
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private List<String> getQueryFilters() {
        ArrayList<String> nums = getIntent().getStringArrayListExtra(
                "selected_contact");
        return nums;
    }

    /**
     * Creates the query service once and lets the data object start its query; the cursor arrives
     * later in onQueryComplete.
     */
    private void startQuery() {
        if (mService == null) {
            mService = new ContactQueryService(this);
        }
        mData.startQuery(mService, mFilter);
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.contact_list);
        mAdapter = new ContactAdapter(this, null, true);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mOk = (Button) findViewById(R.id.select_ok);
        mCancel = (Button) findViewById(R.id.select_cancel);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mETSearch = (EditText) findViewById(R.id.et_search);
        mETSearch.addTextChangedListener(this);
    }

    /**
     * Both buttons set a result first and then always finish, so the caller gets either the picks
     * or RESULT_CANCELED.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_cancel:
                selectCancel();
                break;
            case R.id.select_ok:
                selectOk();
                break;
        }
        finish();
    }

    /**
     * Copies the two sets into lists for the "selected_contact" and "selected_contact_uid" extras;
     * set iteration order is unspecified, so list order is too.
     */
    private void selectOk() {

        ArrayList<String> nums = new ArrayList<String>();
        nums.addAll(mNumSet);
        Log.d(TAG, "#### " + nums);
        ArrayList<String> uids = new ArrayList<String>();
        uids.addAll(mIdSet);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected_contact", nums);
        intent.putStringArrayListExtra("selected_contact_uid", uids);
        setResult(RESULT_OK, intent);
    }

    private void selectCancel() {
        setResult(RESULT_CANCELED);
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit reapplies the search text to the columns named by the data object; the list only
     * redraws when setFilter reports a change.
     */
    public void afterTextChanged(Editable s) {
        mAdapter.setFilter(s.toString(), mData.getFilterColumns());
    }

    /**
     * Binds contact rows from the current FilterCursorWrapper and keeps its own reference to it,
     * which setFilter needs.
     */
    private class ContactAdapter extends CursorAdapter implements
            CheckableRelativeLayout.OnCheckedChangeListener {

        private final LayoutInflater mInflater;
        private Resources mRes;
        private FilterCursorWrapper mCursor;

        public ContactAdapter(Context context, FilterCursorWrapper c,
                              boolean autoRequery) {
            super(context, c, autoRequery);
            mInflater = LayoutInflater.from(context);
            mRes = context.getResources();
            mCursor = c;
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.contact_selected_item, null);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.contact_name);
            holder.tel = (TextView) view.findViewById(R.id.contact_tel);
            holder.layout = (RelativeLayout) view
                    .findViewById(R.id.contact_layout);
            holder.box = (CheckBox) view.findViewById(R.id.contact_checkbox);
            view.setTag(holder);
            return view;
        }

        /**
         * Name and number come from the data object's column mapping; the checkbox and background
         * come from mNumSet, not from any view state, so recycled rows always show the right mark.
         */
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            String name = mData.getName(cursor);
            String tel = mData.getTel(cursor);
            holder.name.setText(name);
            holder.tel.setText(tel);
            if (mNumSet.contains(tel)) {
                Log.d(TAG, "############# " + tel);
                holder.layout.setBackgroundColor(mRes
                        .getColor(R.color.member_selected));
                holder.box.setChecked(true);
            } else {
                holder.layout.setBackgroundColor(mRes.getColor(R.color.white));
                holder.box.setChecked(false);
            }
        }

        /**
         * Keeps mCursor in step with the adapter's cursor; any cursor passed here must be a
         * FilterCursorWrapper or null, otherwise the cast throws.
         */
        public void changeCursor(Cursor cursor) {
            mCursor = (FilterCursorWrapper) cursor;
            super.changeCursor(cursor);
        }

        /**
         * Does nothing until the first query result has arrived, because mCursor is null until
         * then.
         */
        public void setFilter(String key, int[] columns) {
            boolean result = mCursor != null && mCursor.setFilter(key, columns);
            if (result) {
                Log.d(TAG, ">>>>>>>>> notifyDataSetChanged");
                this.notifyDataSetChanged();
            }
        }

        /**
         * Recolors a checkable row when its checked state changes; selection itself is still
         * tracked in onItemClick.
         */
        public void onCheckedChanged(CheckableRelativeLayout layout,
                                     boolean isChecked) {
            Log.d(TAG, "onCheckedChanged>>>>>>>> " + isChecked);
            if (isChecked) {
                layout.setBackgroundColor(mRes
                        .getColor(R.color.member_selected));
            } else {
                layout.setBackgroundColor(mRes.getColor(R.color.white));
            }
        }
    }

    private static class ViewHolder {
        public CheckBox box;
        public RelativeLayout layout;
        public TextView name;
        public TextView tel;

    }

    /**
     * Receives the asynchronous contact query started by the data object.
     */
    private class ContactQueryService extends AsyncQueryService {

        public ContactQueryService(Context context) {
            super(context);
        }

        /**
         * Wraps each new result so it can be filtered, and swaps it in; the CursorAdapter closes
         * the cursor it replaces.
         */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            FilterCursorWrapper c = new FilterCursorWrapper(cursor);
            mAdapter.changeCursor(c);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the adapter's cursor to the clicked position to read that row's number and uid,
     * toggles both sets, then redraws so bindView repaints the marks.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.d(TAG, ">>> " + mNumSet.size() + " >>>> " + mNumSet);
        Cursor c = mAdapter.getCursor();
        c.moveToPosition(position);
        String tel = mData.getTel(c);
        String uid = mData.getId(c);
        if (mNumSet.contains(tel)) {
            mNumSet.remove(tel);
            if (null != uid) {
                mIdSet.remove(uid);
            }
        } else {
            mNumSet.add(tel);
            if (null != uid) {
                mIdSet.add(uid);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
