/*
 * Fills one row of the task list with the task text, its end time as relative text, an unread
 * flag, a status look, and avatars and names for the owner and the actors. A row object binds its
 * view through ButterKnife and, after setTag, is stored in that view's tag, so a recycled view
 * leads back to it. newListViewEx wires these rows into a ListViewEx, and a tap clears the unread
 * state and opens the task detail screen.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.BmpBuffer;
import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.belnetia.model.DB;
import com.belnetia.model.TaskListResult.Task;
import com.belnetia.model.UpRed;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.TaskInfoActivity;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.bean.MemberDataCache.MemberItem;

import java.util.List;

public class Task_list_item {
	@Bind(R.id.RelativeLayout1) RelativeLayout RelativeLayout1 = null;
    @Bind(R.id.ib_left_icon) ImageView ib_left_icon = null;
    @Bind(R.id.iv_new_flag_left) ImageView iv_new_flag_left = null;
    @Bind(R.id.tv_left_name) TextView tv_left_name = null;
    @Bind(R.id.ib_status) ImageView ib_status = null;
    @Bind(R.id.tv_time) TextView tv_time = null;
    @Bind(R.id.ib_right_icon) ImageView ib_right_icon = null;
    @Bind(R.id.tv_content) TextView tv_content = null;
    @Bind(R.id.tv_right_name) TextView tv_right_name = null;
    @Bind(R.id.left) View left = null;
    @Bind(R.id.right) View right = null;
    @Bind(R.id.tv_count) TextView tv_count = null;
    @Bind(R.id.iv_new_flag) ImageView iv_new_flag = null;



    View mViewTask_list_item = null;
	Context mCont = null;
	Object mMemberReq = null;

	/**
	 * A null view builds a fresh row from task_list_item. Otherwise the given view is rebound, so
	 * it must come from the same layout.
	 */
	public Task_list_item(Context cont, View view) {
		if (view == null)
			mViewTask_list_item = Sys.createView(cont,
					R.layout.task_list_item);
		else
			mViewTask_list_item = view;

		mCont = cont;

		ButterKnife.bind(this, getView());
		initView(getView());
	}

	public View getView() {
		return mViewTask_list_item;
	}

	public Context getContext() {
		return mCont;
	}

	/**
	 * The adapter calls this once on a new row so it can later get this object back from the view.
	 */
	public View setTag() {
		getView().setTag(this);
		return getView();
	}
	
	  //查找今天的Index
    public static int findTodayIndex(List<Task> li){
    	// Null or empty list gives -1. The loop starts at 0, so every index is examined.
    	if (li == null || li.size() < 1)
			return -1;
    	
     	// Returns the first task whose end time, formatted against the current time, contains the
     	// today label. Tasks after it are not checked.
     	for (int i=0; i<li.size(); i++) {
     		// endTime is in seconds, and 1000L makes the product a long: 1,700,000,000 s becomes
     		// 1,700,000,000,000 ms with no int overflow.
     		long timeMillis = li.get(i).endTime*1000L;
    		String TextTime = Var.getTime(System.currentTimeMillis(), timeMillis);
    		if (TextTime.contains("今天")) {
    			return i;
    		}
     	}
     	return -1;
    }

	public void showItem(final Task dat, final int index) {
		tv_content.setText(dat.getText()); // 设置更新内容
		String TextTime = Var.getTime(System.currentTimeMillis(), dat.endTime*1000L);
		tv_time.setText(TextTime);

		setMember(dat.own, dat.who);
		iv_new_flag_left.setVisibility(View.INVISIBLE); //隐藏右上角未读标示
		if(dat.unread == 0){ //已读状态 0表示已读 1表示未读
			iv_new_flag.setVisibility(View.INVISIBLE);
		}else{
			iv_new_flag.setVisibility(View.VISIBLE);
		}

		// Both branches set the colour and icon visibility because the view may be recycled from
		// another task. Other status values change neither.
		switch (Sys.toInt(dat.status)) {
		case 0: //任务活跃状态
            ib_status.setVisibility(View.GONE);
			tv_content.setTextColor(Color.parseColor("#000000"));
			break;
		case 1: //任务完成状态
		case 2:
			tv_content.setTextColor(Color.parseColor("#9b9b9b"));
			ib_status.setVisibility(View.VISIBLE);
			ib_status.setImageResource(R.drawable.todolist_icon_ok);
			break;
		}
	}

	/**
	 * When the current user owns the task, the left icon becomes the self picture, right is shown
	 * and left hidden. Otherwise left shows the owner's name and photo and right is hidden. Then
	 * the actor side is filled: several actors show the group icon, the first actor's name and the
	 * count. A lone actor who is the current user shows the self picture, unless that user is also
	 * the owner.
	 */
	void setNameIcon(MemberItem memberLeft, MemberItem memberRight, String owner, List<String> actorList) {
		String uid = Var.getUser().uid;
		tv_count.setVisibility(View.GONE);
		ib_left_icon.setImageResource(R.drawable.tx_user);
		ib_right_icon.setImageResource(R.drawable.tx_user);
		if (uid.equals(owner)) //uid是当前登陆用户的id, owner 也是用户的id
		{
			ib_left_icon.setImageResource(R.drawable.tx_me);
			ib_left_icon.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE); //右边头像显示
			left.setVisibility(View.GONE);   //左边头像显示与否
			tv_left_name.setText(memberLeft.getName()); //刷新成员名称
			tv_left_name.setVisibility(View.VISIBLE);

		} else {
			tv_left_name.setVisibility(View.VISIBLE);
			tv_left_name.setText(memberLeft.getName());
			BmpBuffer.setImg(memberLeft.getPhotoPath(), ib_left_icon, true, true);
			right.setVisibility(View.GONE);
			left.setVisibility(View.VISIBLE);
		}
		tv_count.setVisibility(View.INVISIBLE); // 先隐藏成员人数
		// Example: actors [a, b, c] show the group icon, a's name and the count 3.
		if (actorList != null && actorList.size() > 1) {
			tv_right_name.setVisibility(View.VISIBLE);
			ib_right_icon.setImageResource(R.drawable.tx_group);
			tv_right_name.setText(memberRight.getName());
			tv_count.setText(actorList.size() + "");
			tv_count.setVisibility(View.VISIBLE);
		} else if (findUser(actorList, uid)) {
			if (uid.equals(owner) == false) {
				ib_right_icon.setImageResource(R.drawable.tx_me);
				tv_right_name.setVisibility(View.INVISIBLE);
			} else {
				tv_right_name.setVisibility(View.VISIBLE);
				tv_right_name.setText(memberRight.getName());
				BmpBuffer.setImg(memberRight.getPhotoPath(), ib_right_icon, true, true);
			}
		} else {
			tv_right_name.setVisibility(View.VISIBLE);
			tv_right_name.setText(memberRight.getName());
			BmpBuffer.setImg(memberRight.getPhotoPath(), ib_right_icon, true, true);
		}
	}

	//设置所属人和接收者各自的头像
	public synchronized void setMember(final String owner, final List<String> actorList) {
		String uid = Var.getUser().uid;
		// Each call makes a new token in mMemberReq, and an owner lookup that finishes later
		// redraws the row only if its token is still current. This stops a recycled row from
		// showing an older task's owner. Missing members become empty MemberItem objects so the
		// row draws at once.
		final Object req = new Object();
		mMemberReq = req;
		MemberItem memberLeft = MemberDataCache.getInstence(mCont).getMemberById(owner);
		MemberItem memberRight = null;
		if (actorList != null && actorList.size() > 0) {
			memberRight = MemberDataCache.getInstence(mCont).getMemberById(actorList.get(0));
		}

		if (memberRight == null) {
			memberRight = new MemberItem(); // 置空对像
		}

		if (memberLeft == null) {
			final MemberItem memberRightFinal = memberRight;
			MemberDataCache.getInstence(mCont).getMemberById(owner, new Func1<MemberItem>() {
				@Override
				public void run(MemberItem res) {
					if (res != null && req == mMemberReq)
						setNameIcon(res, memberRightFinal, owner, actorList);
				}
			});
		}

		if (memberLeft == null) {
			memberLeft = new MemberItem(); // 置空对像
		}

		setNameIcon(memberLeft, memberRight, owner, actorList);
	}
	
	//查找是否包含本人
	public static boolean findUser(List<String> actorList, String uid) {
		// Compares ids with equals. A null or empty list counts as not found.
		if (actorList == null || actorList.size() < 1)
			return false;

		for (String id : actorList) {
			if (id.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	void initView(final View view) {
	}

	/**
	 * The row factory and the tap and long-press handlers all read tasks by index from the same
	 * ListViewEx.
	 */
	public static ListViewEx<Task> newListViewEx(final Context act,
			ListView lv) {

		final ListViewEx<Task> lve = new ListViewEx<Task>(act, lv, new IListViewItem<Task>() {

					@Override
					public View run(ListViewEx<Task> lve, View view,
							int index) throws Exception {
						// New rows get a Task_list_item in their tag, and recycled rows already
						// carry one. A failure while filling a row is logged, and the view is
						// still returned.
						if (view == null) {
							view = new Task_list_item(act, view).setTag();
						}
						try {
							Task_list_item m = (Task_list_item) view.getTag();
							Task dat = lve.get(index);
							m.showItem(dat, index);
						} catch (Throwable e) {
							Sys.logErr(e);
						}
						return view;
					}

				});

		// 点击项目
		lve.onItemClick = new IListItem() {
			@Override
			public void run(int index, View view) throws Exception {
				Task_list_item tag = (Task_list_item) view
						.getTag();
				final Task dat = lve.get(index);

				final String msgId = dat.msgId;
				final String tid = dat.taskId;
			    
			    // For an unread task, this passes the task id to UpRed.addUploadRed under "task"
			    // and sets unread to 0 in the local task table. A database error is logged and the
			    // detail screen still opens.
			    if (dat.unread == 1){
			    	UpRed.addUploadRed("task", tid);
	   	            try {
						((Task.TaskTable)DB.task().f_tid().eq(tid).f_unread().set(0)).update();
						//更新未读数字
					} catch (Exception e) { Var.log(e); }
			    }
			    
			    // The detail screen receives only the task id, under the "task_id" extra.
			    Intent intent=new Intent();
			    intent.setClass(act, TaskInfoActivity.class);
			    intent.putExtra("task_id", tid);
			    act.startActivity(intent);

			}
		};
	
		//长按对话
		lve.onItemLongClick = new IListItemBool() {
			// Returns false for every row.
			@Override
			public boolean run(int index, View view) throws Exception {
				Task_list_item tag = (Task_list_item) view.getTag();
				final Task task = lve.get(index);
				return false;
			}
		};

		return lve;

	}

}
