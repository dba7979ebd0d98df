/*
 * Shows the most recent reminder and the most recent task for one group in two rows, hiding each
 * row when there is nothing to show. A divider appears only while both rows are visible. While
 * attached to a window, the view runs both queries and runs them again whenever the content
 * provider reports changes. Reminders are read at once through DB.memo(), while tasks go through
 * the EventQuery async service, whose completion fills the task row and sets the divider.
 * setGroupId must be called before attach, because both queries filter on mGroupId. Tapping either
 * row's content opens the full list for the group.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.model.DB;
import com.belnetia.model.MemoList;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.ReminderListActivity;
import com.belnetia.teamin.activity.TaskListActivity;
import com.belnetia.teamin.bean.CommunicationReminder;
import com.belnetia.teamin.bean.CommunicationTask;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;

public class CommunicationTextView extends LinearLayout implements View.OnClickListener {
  private static final String TAG = "CommunicationTextView";
  /**
   * Column order matters: updateTask reads index 1, which is content.
   */
  private static final String[] TASK_PROJECTION = new String[] {
      "_id", "content", "task_id"
  };
  /**
   * Tags task query results so onQueryComplete can tell them apart from other tokens.
   */
  private static final int TOKEN_TASK = 1001;

  private TextView mCommuReminderContent;
  private TextView mCommuReminderCount;
  private TextView mCommuReminderHeader;
  private TextView mCommuTaskContent;
  private TextView mCommuTaskCount;
  private TextView mCommuTaskHeader;
  private BadgeView mTaskBadge;
  private BadgeView mReminderBadge;
  private View mDivider;
  private LinearLayout mReminderMsg;
  private LinearLayout mTaskMsg;
  private CommunicationReminder mReminder;
  private CommunicationTask mTask;
  private String mGroupId;
  private CommunicationTextListener mListener;

  private EventQuery mService;

  public CommunicationTextView(Context context) {
    this(context, null);
  }

  public CommunicationTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    LayoutInflater mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = mInflater.inflate(R.layout.communication_text_layout, this, true);
    mService = new EventQuery(context);
    initView(view);
  }

  private void initView(View view) {
    mCommuReminderContent = (TextView) view.findViewById(R.id.reminder_content);
    mCommuReminderCount = (TextView) view.findViewById(R.id.reminder_count);
    mCommuReminderHeader = (TextView) view.findViewById(R.id.reminder_header);
    mCommuTaskContent = (TextView) view.findViewById(R.id.task_content);
    mCommuTaskCount = (TextView) view.findViewById(R.id.task_count);
    mCommuTaskHeader = (TextView) view.findViewById(R.id.task_header);
    mTaskMsg = (LinearLayout) view.findViewById(R.id.task_msg);
    mReminderMsg = (LinearLayout) view.findViewById(R.id.task_reminder);
    mDivider = view.findViewById(R.id.commu_divider);
    mCommuReminderContent.setOnClickListener(this);
    mCommuTaskContent.setOnClickListener(this);
  }

  /**
   * A null listener is ignored and the previous one is kept.
   */
  public void setListener(CommunicationTextListener listener) {
    if (listener != null) {
      this.mListener = listener;
    }
  }

  public void setTask(CommunicationTask task) {
    this.mTask = task;
  }

  public void setReminder(CommunicationReminder reminder) {
    this.mReminder = reminder;
  }

  public void setGroupId(String groupId) {
    this.mGroupId = groupId;
  }

  /**
   * Both list screens receive the group under the same "group_id" extra, so they show the group
   * set through setGroupId.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.task_content:
        Intent task = new Intent();
        task.setClass(getContext(), TaskListActivity.class);
        task.putExtra("group_id", mGroupId);
        getContext().startActivity(
            task);
        break;
      case R.id.reminder_content:

        Intent intent = new Intent();
        intent.setClass(getContext(), ReminderListActivity.class);
        intent.putExtra("group_id", mGroupId);

        getContext().startActivity(
            intent);

        break;
      default:
        break;
    }
  }

  /**
   * Watches CONCLUSION_URI, yet reloads the reminder through the memo query. A change there
   * refreshes the reminder row but not the divider.
   */
  private ContentObserver mReminderObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      Log.d(TAG, "reminder change >>>>");
      startQueryReminder();
      super.onChange(selfChange);
    }
  };

  /**
   * Each task change starts a new async query, and its completion updates both the task row and
   * the divider.
   */
  private ContentObserver mTaskObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      Log.d(TAG, "task change >>>>");
      startQueryTask();
      super.onChange(selfChange);
    }
  };

  /**
   * Queries run first, so the rows are filled as soon as the view is attached. Both observers are
   * registered with notifyForDescendants true, so changes under child URIs also trigger a reload.
   */
  @Override
  protected void onAttachedToWindow() {
    Log.d(TAG, ">>>> onAttachedToWindow >>");
    startQueryReminder();
    startQueryTask();
    getContext().getContentResolver().registerContentObserver(AppContentProvider.CONCLUSION_URI, true,
        mReminderObserver);
    getContext().getContentResolver()
        .registerContentObserver(AppContentProvider.TASK_URI, true, mTaskObserver);

    super.onAttachedToWindow();
  }

  /**
   * Unregisters the same observer objects registered on attach, so no change callbacks reach this
   * view after it leaves the window.
   */
  @Override
  protected void onDetachedFromWindow() {
    Log.d(TAG, ">>>> onDetachedFromWindow >>");
    if (mReminderObserver != null) {
      getContext().getContentResolver().unregisterContentObserver(mReminderObserver);
    }
    if (mTaskObserver != null) {
      getContext().getContentResolver().unregisterContentObserver(mTaskObserver);
    }
    super.onDetachedFromWindow();
  }

  private class EventQuery extends AsyncQueryService {
    public EventQuery(Context context) {
      super(context);
    }

    /**
     * haveReminder reads the row visibility already set by the synchronous reminder query. The
     * divider is recomputed only here, and only shows when both rows are visible. Any token other
     * than TOKEN_TASK leaves haveTask false, which hides the divider. The cursor is closed here
     * once it has been used.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

      boolean haveTask = false;
      boolean haveReminder = mReminderMsg.getVisibility() == VISIBLE;
      Log.d(TAG, ">>>>>>>>>>>> " + token);
      switch (token) {
        case TOKEN_TASK:
          haveTask = updateTask(cursor);
          break;
      }

      if (haveTask && haveReminder) {
        mDivider.setVisibility(VISIBLE);
      } else {
        mDivider.setVisibility(GONE);
      }

      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private void startQueryReminder() {
	  Log.d(TAG, ">>>>>>>>>>> start query reminder >> " + mGroupId);
	  // Sorts the group's memos by local_time, newest first, and takes one. No match gives null,
	  // which hides the reminder row.
	  MemoList.Memo memo = (MemoList.Memo) DB.memo()
			  .f_groupId().eq(mGroupId)
			  .f_local_time()
			  .orderDesc()
			  .limit(1)
			  .getFirst();
	  if (memo == null) {
		  mReminderMsg.setVisibility(View.GONE);
	  } else {
		  Log.d(TAG, "<<<<<<<<< visible ");
		  mReminderMsg.setVisibility(View.VISIBLE);
		  String content = memo.getText();
		  mCommuReminderContent.setText(content);
	  }
  }

  private void startQueryTask() {
    // The sort string also carries "limit 1", so the provider returns at most the newest task for
    // the group.
    mService.startQuery(TOKEN_TASK, null, AppContentProvider.TASK_URI, TASK_PROJECTION, "group_id"
        + "=?", new String[] {mGroupId}, "local_time" + " desc limit 1");
  }

  /**
   * Returns true only when the cursor has a first row, whose column 1 text is then shown. A null
   * or empty cursor hides the task row and returns false.
   */
  public boolean updateTask(Cursor cursor) {
    boolean hasTask = true;
    if (cursor != null && cursor.moveToFirst()) {
      Log.d(TAG, "<<<<<<<<< task visible ");
      mTaskMsg.setVisibility(VISIBLE);
      String content = cursor.getString(1);
      mCommuTaskContent.setText(content);
    } else {
      mTaskMsg.setVisibility(GONE);
      hasTask = false;
    }
    return hasTask;
  }

  public interface CommunicationTextListener {
    public void onActionReminder();
    public void onActionTask();
    public void onActionSound();
    public void onActionIcon();
    public void onActionMore();

  }

}
