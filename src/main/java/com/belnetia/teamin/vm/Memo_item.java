/*
 * Holds the views of one memo list row and fills them from a MemoList.Memo. newListViewEx wires a
 * ListViewEx so that each row view carries its Memo_item in the view tag. showItem draws the memo
 * and sets the row's handlers, and a row tap goes to click. The message body is drawn by a nested
 * Msg_item_content rooted at includeMsgItem, and delete and cancel changes go through MemoList and
 * report back to the same ListViewEx.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.BmpBuffer;
import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.DB;
import com.belnetia.model.MemoList;
import com.belnetia.model.MsgList;
import com.belnetia.model.UpRed;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.AppUtils;

/**
 * Memo_item
 * memo_item.xml
 */
public class Memo_item  {
	@Bind(R.id.RelativeLayout1)
	RelativeLayout RelativeLayout1 = null;
	@Bind(R.id.iv_icon)
	ImageView iv_icon = null;
	@Bind(R.id.tv_name)
	TextView tv_name = null;
	@Bind(R.id.tv_time)
	TextView tv_time = null;
	@Bind(R.id.includeMsgItem)
	View includeMsgItem = null;
	@Bind(R.id.ll_sound_delete)
	LinearLayout ll_sound_delete = null;
	@Bind(R.id.tv_delete)
	TextView tv_delete = null;
	@Bind(R.id.ll_sound_cancel)
	LinearLayout ll_sound_cancel = null;
	@Bind(R.id.tv_recover)
	TextView tv_recover = null;
	@Bind(R.id.new_red_flag)
	ImageView new_red_flag = null;

	/**
	 * boundDat is the memo this holder last drew; showItem compares it by reference to tell when a
	 * recycled row now shows another memo.
	 */
	Msg_item_content msgContent = null;
	MemoList.Memo boundDat = null;
	View mViewMemo_item = null;
	Context mCont = null;
	
	/**
	 * When vi is null the memo_item layout is inflated, otherwise the given view is reused.
	 * Binding must come before msgContent is built, since includeMsgItem stays null until
	 * ButterKnife fills it.
	 */
	public Memo_item(Context cont,View vi) {
		if(vi == null)
		{
			mViewMemo_item = Sys.createView(cont, R.layout.memo_item);
		}
		else
		{
			mViewMemo_item = vi;
		}
		mCont = cont;
		ButterKnife.bind(this,getView());
		initView(getView());

		msgContent = new Msg_item_content(getContext(),includeMsgItem);
	}
	public View getView(){
		return mViewMemo_item;
	}
	public Context getContext(){
		return mCont;
	}
	public View setTag(){
		getView().setTag(this);
		return getView();
	}

	/**
	 * The label on tv_recover, which showItem sets from dat.cancel, decides the flag: a label
	 * containing the cancel word passes 1 and any other label passes 0, so a tap moves the memo to
	 * the other state.
	 */
	private void cancel(TextView mTVRecover, MemoList.Memo dat, TextView mTVText, final ListViewEx<MemoList.Memo> lve) {
		if (mTVRecover.getText().toString().contains("取消")){
			//取消备忘,1
			MemoList.updateDel(dat, 1, getContext(), lve);
		}
		else {
			//恢复备忘，0
			MemoList.updateDel(dat, 0, getContext(), lve);
		}
	}

	/**
	 * Runs on a row tap. An unread memo is queued for the read upload, then marked read in the
	 * database and in memory before the list refreshes; if the database update throws, the error
	 * is only logged and dat.unread keeps its value.
	 */
	void click(MemoList.Memo dat,final ListViewEx<MemoList.Memo> lve)
	{

	    if (dat.unread > 0){
		  	//开始点上传已读表上传一次
	        UpRed.addUploadRed("memo",dat.cid);
		  	try {
					((MemoList.Memo.MemoTable) DB.memo().f_unread().set(0).f_cid().eq(dat.cid)).update();
					dat.unread = 0;
					lve.update();
		  	} catch (Exception e) {
			  	Var.log(e);
		  	}
	    }

		if (ll_sound_cancel.isShown()){
			ll_sound_cancel.setVisibility(View.INVISIBLE);
			ll_sound_delete.setVisibility(View.INVISIBLE);
		}
		else {
			ll_sound_cancel.setVisibility(View.VISIBLE);
			ll_sound_delete.setVisibility(View.VISIBLE);
		}
	}

	public void showItem(final MemoList.Memo dat, final int index, final ListViewEx<MemoList.Memo> lve){
		// Only a change of memo hides the panels, so redrawing the same memo keeps a panel the
		// user opened. The listeners below are set again on every call because they capture this
		// call's dat and index.
		if (boundDat != dat) {
			ll_sound_cancel.setVisibility(View.INVISIBLE);
			ll_sound_delete.setVisibility(View.INVISIBLE);
			boundDat = dat;
		}
		msgContent.initData(dat);
		Sys.setOnClick(includeMsgItem, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgList.MsgResult msg = dat.convertToMsg();
				Msg_item_content.itemClick(msg, getContext(), msgContent.ib_sound);
			}
		});

		// smt holds seconds; multiplying by 1000L gives milliseconds in long arithmetic, e.g. an
		// smt of 90 becomes 90000.
		tv_time.setText(AppUtils.parseDate(AppUtils.LongTimeConvertData(dat.smt * 1000L), "yyyy-MM-dd HH:mm:ss"));
		if (dat.unread > 0){
			new_red_flag.setVisibility(View.VISIBLE);
		}
		else {
			new_red_flag.setVisibility(View.INVISIBLE);
		}

		// A cancelled memo shows the restore label and light grey text; any other memo shows the
		// cancel label and black text.
		if(dat.cancel>0){
			tv_recover.setText("恢复备忘");
			msgContent.tv_text.setTextColor(Color.parseColor("#e0e0e0"));
		}
		else{
			tv_recover.setText("取消备忘");
			msgContent.tv_text.setTextColor(Color.parseColor("#000000"));
		}


		// When BmpBuffer.setImg returns false for the owner's photo path, the team_tx drawable is
		// shown instead.
		MemberDataCache.getMemberById(dat.own, new Func1<MemberDataCache.MemberItem>() {
			@Override
			public void run(MemberDataCache.MemberItem res) {
				if (!BmpBuffer.setImg(res.getPhotoPath(), iv_icon, true, true))
					iv_icon.setImageResource(R.drawable.team_tx);
				tv_name.setText(res.getName());
			}
		});



		Sys.setOnTouchClick(tv_recover, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel(tv_recover,dat,msgContent.tv_text,lve);
			}
		});

		Sys.setOnTouchClick(tv_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_sound_cancel.setVisibility(View.INVISIBLE);
				ll_sound_delete.setVisibility(View.INVISIBLE);
				// The local record is removed before the server request is sent. On success the
				// loading state stops and the row at index is dropped from the list; on failure
				// only the loading state stops.
				MemoList.dbDel(dat.cid, dat.msgId);
				Var.loadStart(getContext());
				MemoList.del(dat.groupId, dat.msgId, new IDataRes<ErrOrOkData>() {
					@Override
					public void run(ErrOrOkData data, HttpRequestResult http) {
						Var.loadStop(getContext());
						lve.del(index);
					}
				}, new IDataRes<ErrOrOkData>() {
					@Override
					public void run(ErrOrOkData data, HttpRequestResult http) {
						Var.loadStop(getContext());
					}
				});
			}
		});
	}

	void initView(View vi)
	{
		
	}

	public static  ListViewEx<MemoList.Memo> newListViewEx(final Context act,ListView lv)
	{
		final  ListViewEx<MemoList.Memo> lve = new ListViewEx<MemoList.Memo>(act,lv,null);
		lve.showRule = new ListViewEx.IListViewItem<MemoList.Memo>() {

			@Override
			public View run(ListViewEx<MemoList.Memo> lvEx, View vi, int index) throws Exception {
				// A null vi means the list has no row to reuse, so a new holder is made and stored
				// in the view's tag, and the lines below read it back from there.
				if(vi==null)
				{
					vi = new Memo_item(act,vi).setTag();
				}
				try {
					Memo_item m= (Memo_item) vi.getTag();
					MemoList.Memo dat = lvEx.get(index);
					m.showItem(dat, index, lve);
				}
				catch (Throwable e){
					Sys.logErr(e);
				}
				return vi;
			}
		};
		lve.onItemClick = new ListViewEx.IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				Memo_item m = (Memo_item) vi.getTag();
				MemoList.Memo dat = lve.get(index);
				m.click(dat, lve);
			}
		};


		lve.onItemLongClick = new ListViewEx.IListItemBool() {
			@Override
			public boolean run(int index, View vi) throws Exception {
				Memo_item tag = (Memo_item) vi.getTag();
                MemoList.Memo memo = lve.get(index);

				return false;
			}
		};
		return lve;
	}

}
