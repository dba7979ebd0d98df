/*
 * A row that shows one task's text and opens TaskInfoActivity for that task when tapped. setTaskId
 * stores the id, turns on click handling and looks the task up, first in the static
 * CommunicationActivity.mapTask cache and then in the database. A database hit is added to that
 * cache, and the row hides itself when neither source has the task.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.model.DB;
import com.belnetia.model.TaskListResult;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.activity.TaskInfoActivity;

/**
 * 任务链接条目
 */
public class TaskLinkView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "View:TaskLinkView";

	private ImageView mLinkIcon;
	private TextView mLinkText;
	/**
	 * Set only through setTaskId; until then no click listener is registered, so the row ignores
	 * taps.
	 */
	private String mTaskId;

	public TaskLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TaskLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaskLinkView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		mLinkIcon = (ImageView) findViewById(R.id.link_icon);
		mLinkText = (TextView) findViewById(R.id.link_text);
		super.onFinishInflate();
	}

	@Override
	public void onClick(View v) {
		jumpToTask();
	}

	private void jumpToTask() {
		Intent i = new Intent();
		i.setClass(getContext(), TaskInfoActivity.class);
		// The target screen reads the task under the "task_id" extra key.
		i.putExtra("task_id", mTaskId);
		getContext().startActivity(i);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Must follow inflation, because startQuery writes to mLinkText.
	 */
	public void setTaskId(String tid) {
		mTaskId = tid;
		setOnClickListener(this);
		startQuery();
	}

	private void startQuery() {
		// The cache is a static map shared with CommunicationActivity; storing database hits lets
		// later rows with the same id skip the query.
		TaskListResult.Task t = CommunicationActivity.mapTask.get(mTaskId);
		if (t == null) {
			t = DB.task().f_tid().eq(mTaskId).getFirst();
			if (t != null) {
				CommunicationActivity.mapTask.put(mTaskId, t);
			}
		}
		// GONE removes the row from the layout. The else branch sets VISIBLE explicitly because an
		// earlier id may have hidden it.
		if (t == null) {
			setVisibility(View.GONE);
		} else {
			mLinkText.setText(t.getText());
			setVisibility(View.VISIBLE);
		}
	}
}
