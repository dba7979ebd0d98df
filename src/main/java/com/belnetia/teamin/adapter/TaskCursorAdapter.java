/*
 * Adapts task rows from a cursor. newView inflates task_list_item once per recycled view and
 * caches its children in a ViewHolder stored as the view tag, and bindView fills them from the
 * current row. The bound fields are the task text, the end time (stored in seconds, shown as a
 * relative label from Var.getTime), the unread flag, the status, and the owner and actor avatars
 * drawn by ViewHolder.setMember from MemberDataCache. findTodayIndex scans the cursor for the
 * first task whose end-time label reads today.
 */
package com.belnetia.teamin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.df.global.BmpBuffer;
import com.belnetia.model.TaskListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.json.JsonHelper;

import java.util.ArrayList;

public class TaskCursorAdapter extends CursorAdapter {
	/**
	 * Column 2 "content" and column 13 "bt" have no INDEX_ constant; the text is read by
	 * TaskListResult.Task.getText(cursor).
	 */
	public static final String[] PROJECTION = new String[] {
			"_id", 
			"exer",
			"content",
			"et",
			"group_id",
			"own",
			"msg_id",
			"task_id", 
			"st",
			"down", 
			"local_time", 
			"unread",
			"smt", 
			"bt"   
	};

	public final static int INDEX_ID = 0;
	public final static int INDEX_ACTOR = 1;
	/**
	 * "et" holds seconds; readers multiply by 1000 before treating it as milliseconds.
	 */
	public final static int INDEX_END_TIME = 3;
	public final static int INDEX_GROUP_ID = 4;
	public final static int INDEX_OWNER = 5;
	public final static int INDEX_MSG_ID = 6;
	public final static int INDEX_TASK_ID = 7;
	public final static int INDEX_STATUS = 8;
	public final static int INDEX_DOWN = 9;
	public final static int INDEX_LOCAL_TIME = 10;
	public static final int INDEX_UNREAD = 11;
	public static final int INDEX_SMT = 12;

	private final LayoutInflater mInflater;

	public TaskCursorAdapter(Context context, Cursor c) {
		super(context, c, true);
		mInflater = LayoutInflater.from(context);
	}

	private static final String TAG = "TaskCursorAdapter";

	/**
	 * Returns the 1-based position of the first row whose end-time label contains "今天", or -1 for
	 * a null or empty cursor or no match; if the second row is the first to end today, it returns
	 * 2. The finally block puts the cursor back on the first row, even after the early return.
	 */
	public int findTodayIndex() {
		Cursor cur = getCursor();
		if (cur == null)
			return -1;
		if (cur.getCount() >= 1) {
			try {
				cur.moveToFirst();
				int i = 1;
				do {
					// getLong keeps the multiply in long, so large second counts do not overflow
					// an int.
					long ti = cur.getLong(INDEX_END_TIME) * 1000;
					if (Var.getTime(System.currentTimeMillis(), ti).contains(
							"今天"))
						return i;
					i++;
				} while (cur.moveToNext());
				return -1;
			} finally {
				cur.moveToFirst();
			}
		}
		return -1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.task_list_item, null);
		ViewHolder holder = new ViewHolder(context);

		holder.mContent = (TextView) view.findViewById(R.id.tv_content);
		holder.mTime = (TextView) view.findViewById(R.id.tv_time);

		holder.mLeftName = (TextView) view.findViewById(R.id.tv_left_name);
		holder.mRightName = (TextView) view.findViewById(R.id.tv_right_name);
		holder.mLeftIcon = (ImageView) view.findViewById(R.id.ib_left_icon);
		holder.mRightIcon = (ImageView) view.findViewById(R.id.ib_right_icon);
		holder.mLeftDivider = view.findViewById(R.id.left);
		holder.mRightDivider = view.findViewById(R.id.right);

		holder.mNewFlag = (ImageView) view.findViewById(R.id.iv_new_flag);
		holder.mCount = (TextView) view.findViewById(R.id.tv_count);
		holder.mStatus = (ImageView) view.findViewById(R.id.ib_status);
		holder.iv_new_flag_left = (ImageView) view
				.findViewById(R.id.iv_new_flag_left);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder attached in newView saves repeated findViewById calls on recycled rows.
		ViewHolder holder = (ViewHolder) view.getTag();
		String content = TaskListResult.Task.getText(cursor);
		long time = cursor.getLong(INDEX_END_TIME) * 1000;
		String owner = cursor.getString(INDEX_OWNER);
		String actor = cursor.getString(INDEX_ACTOR);
		int status = cursor.getInt(INDEX_STATUS);
		int unread = cursor.getInt(INDEX_UNREAD);
		holder.mContent.setText(content); 
		 String TextTime = "";
		TextTime = Var.getTime(System.currentTimeMillis(), time);
		 holder.mTime.setText(TextTime);
		holder.setMember(owner, actor);
		// The left new flag is always hidden; only mNewFlag tracks unread, shown for any nonzero
		// value.
		holder.iv_new_flag_left.setVisibility(View.INVISIBLE);
		if (unread == 0) {
			holder.mNewFlag.setVisibility(View.INVISIBLE);
		} else {
			holder.mNewFlag.setVisibility(View.VISIBLE);
		}
		Log.d(TAG, "status : " + status + " #### " + content);
		// Status 0 shows black text and no icon, while 1 and 2 grey the text and show the done
		// icon. Any other status changes neither the color nor the icon.
		switch (status) {
		case 0: 
			holder.mStatus.setVisibility(View.GONE); 
			holder.mContent.setTextColor(Color.parseColor("#000000"));
			break;
		case 1: 
		case 2:
			holder.mContent.setTextColor(Color.parseColor("#9b9b9b"));
			holder.mStatus.setVisibility(View.VISIBLE); 
			holder.mStatus.setImageResource(R.drawable.todolist_icon_ok);
			break;
		}
	}

	/***
	 * 复用的缓存对象
	 */
	private static class ViewHolder {
		private static final int TOKEN_OWNER = 1000;
		private static final int TOKEN_SINGLE_ACTOR = 1001;
		public TextView mContent;
		public TextView mTime;

		public TextView mLeftName;
		public TextView mRightName;
		public ImageView mLeftIcon;
		public ImageView mRightIcon;
		public ImageView mStatusIcon;
		public View mLeftDivider;
		public View mRightDivider;

		public ImageView mNewFlag;
		public TextView mCount;
		private String mOwner;
		private String mActor;
		public ImageView iv_new_flag_left;
		public ImageView mStatus;
		Context mContext;
		private static final String[] PROJECTION = new String[] {
				"_id", "name",
				"uid", "photo_path" };

		private static final int INDEX_ID = 0;
		private static final int INDEX_UID = 2;
		private static final int INDEX_NAME = 1;
		private static final int INDEX_PHOTO = 3;

		public ViewHolder(Context context) {
			mContext = context;
		}

		public void init() {
			mOwner = null;
			mActor = null;
		}

		/**
		 * Returns false for a null or empty list; otherwise true only on an exact string match of
		 * uid.
		 */
		public static boolean findUser(ArrayList<String> actorList, String uid) {
			if (actorList == null || actorList.size() < 1)
				return false;
			for (String s : actorList) {
				if (s.equals(uid))
					return true;
			}
			return false;
		}

		/**
		 * The owner fills the left side and the first entry of the JSON actor list the right. A
		 * cache miss gets an empty MemberItem, so getName and getPhotoPath still have an object to
		 * call.
		 */
		public synchronized void setMember(String owner, String actor) {
			String uid = Var.getUser().uid;

			ArrayList<String> actorList = JsonHelper.fromJsonToArrayList(actor);
			mCount.setVisibility(View.GONE);
			MemberDataCache.MemberItem mL = MemberDataCache.getInstence(mContext)
					.getMemberById(owner);

			if (mL == null)
				mL = new MemberDataCache.MemberItem();
			MemberDataCache.MemberItem mR = null;
			if (actorList != null && actorList.size() > 0)
				mR = MemberDataCache.getInstence(mContext).getMemberById(
						actorList.get(0));
			if (mR == null)
				mR = new MemberDataCache.MemberItem();

			MemberDataCache.getInstence(mContext).getMemberById(owner);

			// Both icons reset to the default picture first, since recycled rows keep the last
			// row's images.
			mLeftIcon.setImageResource(R.drawable.tx_user);
			mRightIcon.setImageResource(R.drawable.tx_user);
			// When the current user owns the task, the left side shows the "me" icon with no name
			// and the right divider; otherwise it shows the owner's name and photo with the left
			// divider.
			if (uid.equals(owner)) {

				mLeftDivider.setVisibility(View.GONE);
				mRightDivider.setVisibility(View.VISIBLE);
				mLeftIcon.setImageResource(R.drawable.tx_me);
				mLeftName.setVisibility(View.INVISIBLE);
				mRightDivider.setVisibility(View.VISIBLE);
				mLeftDivider.setVisibility(View.GONE);

				mLeftIcon.setImageResource(R.drawable.tx_me);

			} else { 

				mLeftDivider.setVisibility(View.VISIBLE);
				mRightDivider.setVisibility(View.GONE); 
				mLeftName.setVisibility(View.VISIBLE);
				mLeftName.setText(mL.getName());
				BmpBuffer.setImg(mL.getPhotoPath(), mLeftIcon, true,true);

				mRightDivider.setVisibility(View.GONE);
				mLeftDivider.setVisibility(View.VISIBLE);
			}

			mCount.setVisibility(View.INVISIBLE);
			// Three actors, for example, show the group icon, the first actor's name and a count
			// of "3". A sole actor who is the current user but not the owner shows the "me" icon
			// without a name. Anything else, including an empty list, shows the first actor's name
			// and photo.
			if (actorList != null && actorList.size() > 1) {
				mRightName.setVisibility(View.VISIBLE);
				mRightIcon.setImageResource(R.drawable.tx_group);
				mRightName.setText(mR.getName());
				mCount.setText(actorList.size() + "");
				mCount.setVisibility(View.VISIBLE);
			} else if (findUser(actorList, uid) && !uid.equals(owner)) {

				mRightIcon.setImageResource(R.drawable.tx_me);
				mRightName.setVisibility(View.INVISIBLE);
			} else {
				mRightName.setVisibility(View.VISIBLE);
				mRightName.setText(mR.getName());
				BmpBuffer.setImg(mR.getPhotoPath(), mRightIcon, true,true);
			}
		}
	}
}
