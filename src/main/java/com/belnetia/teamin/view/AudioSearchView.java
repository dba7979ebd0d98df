/*
 * Shows a full-screen search overlay over the local members and opens a chat with the one the user
 * picks. Member rows are read from DB into mAllDatas by startQuery, which runs on the first open
 * and again whenever the member content URI changes. Each startSearch call copies the matching
 * rows into mDatas, and the list adapter displays that list. MainListFooter.SearchStateChange
 * callbacks switch a shared status panel between waiting and network error, and a search with no
 * result shows a not-found state. Callers must open the overlay through initView, because the
 * first call runs initAction, which sets up listeners, the adapter and the observer.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.provider.AppContentProvider;

import java.util.ArrayList;
import java.util.List;

public class AudioSearchView extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,
		MainListFooter.SearchStateChange {
	
	/**
	 * Reason codes for showReuseView. HIDDEN, or any value not listed here, falls to the default
	 * branch, which only hides the status panel.
	 */
	private static final int REUSE_VIEW_HIDDEN = -1;
	private static final int REUSE_VIEW_NETWORKERROR = 1000;
	private static final int REUSE_VIEW_NOTFOUND = 1001;
	private static final int REUSE_VIEW_WAINTENG = 1002;
		
	/**
	 * Set by initAction and never cleared, so later initView calls only reset state and don't
	 * register listeners or the observer a second time.
	 */
	private boolean mInit = false;
	/**
	 * Keeps a network error on screen after later progress callbacks, as described at
	 * onTranslating.
	 */
	private boolean mNetworkError = false;
	private ListView mList;
	private ImageButton mClose;
	private ContentAdapter mAdapter;
	private RelativeLayout mContainer;

	private View mSearchViewStart;
	private ImageView mIVReuse;
	private TextView mTVReuse;

	private TextView mTVTitle;

	private View mReuseView;
	private String mFilter;
	/**
	 * mAllDatas holds every searchable row. mDatas holds the current matches and is the same list
	 * object the adapter reads, so it is changed in place and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<DataItem> mAllDatas = new ArrayList<DataItem>();
	private List<DataItem> mDatas = new ArrayList<DataItem>();
	private static final String TAG = "AudioSearchDialog";
	
	public AudioSearchView(Context context) {
		super(context,null);
	}

	public AudioSearchView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		findViews();
	}
	
	/**
	 * The Handler is created while the view is being constructed, so onChange runs on that
	 * thread's looper. A change reloads mAllDatas, but the rows on screen stay the same until the
	 * next startSearch.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			startQuery();
			super.onChange(selfChange);
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		getContext().getContentResolver().unregisterContentObserver(mObserver);
		super.onDetachedFromWindow();
	}

	private void findViews() {
		mList = (ListView) this.findViewById(R.id.search_content_list);
		mClose = (ImageButton) this.findViewById(R.id.close);
		mContainer = (RelativeLayout) this.findViewById(R.id.container);
		mSearchViewStart = (View) this.findViewById(R.id.search_view_include);

		mIVReuse = (ImageView) findViewById(R.id.iv_reuse);
		mTVReuse = (TextView) findViewById(R.id.tv_reuse);
		mTVTitle = (TextView) findViewById(R.id.title);

		mReuseView = findViewById(R.id.search_view_include_reuse);
	}

	/**
	 * Wires the close button, the list and the container, and binds the adapter to mDatas. It then
	 * registers the observer with notifyForDescendants set to true, so changes under child URIs of
	 * MEMBER_URI also trigger a reload, and loads the data once.
	 */
	public void initAction() {
		Log.d(TAG,">>>> initAction");
		this.setVisibility(View.GONE);
		mNetworkError = false;
		mInit = true;
		mClose.setOnClickListener(this);

		mAdapter = new ContentAdapter(getContext(), mDatas);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mContainer.setOnTouchListener(this);
		getContext().getContentResolver().registerContentObserver(AppContentProvider.MEMBER_URI , true, mObserver);
		startQuery();
	}
	
	

	/**
	 * Each open clears the previous filter, the matches and the error flag, then shows the overlay
	 * in the waiting state.
	 */
	public void initView() {
		if(mInit){
			mFilter = null;
			mNetworkError = false;
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}else{
			initAction();
		}
		this.setVisibility(View.VISIBLE);
		this.showResultView(false);
		this.showReuseView(REUSE_VIEW_WAINTENG);
	}

	public void hide() {
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Passing true shows the list and title and hides both other panels. Passing false only hides
	 * the list and title and leaves the other panels as they are.
	 */
	private void showResultView(boolean result) {
		Log.d(TAG, ">>>>>>>>>>result : "+result);
		mList.setVisibility(result ? View.VISIBLE : View.GONE);
		mTVTitle.setVisibility(result ? View.VISIBLE : View.GONE);
		if(result){
			this.showReuseView(REUSE_VIEW_HIDDEN);
			this.showStartView(false);
		}
	}
	
	/**
	 * The two helpers are called with false, and in that case neither one calls back into
	 * showReuseView, so this cannot recurse.
	 */
	private void forShowReuseView(){
		mReuseView.setVisibility(View.VISIBLE);
		showResultView(false);
		showStartView(false);
	}

	private void showReuseView(int showReason) {
		Log.d(TAG, ">>>>>>>> reuse : "+showReason);
		switch (showReason) {
		case REUSE_VIEW_NETWORKERROR:
			mIVReuse.setImageResource(R.drawable.windows_icon_wifi);
			mTVReuse.setText("无数据网络连接");
			forShowReuseView();
			break;
		case REUSE_VIEW_NOTFOUND:
			mIVReuse.setImageResource(R.drawable.windows_icon_mzd);
			// mFilter must already hold the searched key, which startSearch sets before it can
			// reach this branch.
			mTVReuse.setText("没找到 " + mFilter);
			forShowReuseView();
			break;
		case REUSE_VIEW_WAINTENG:
			mIVReuse.setImageResource(R.drawable.refresh_01);
			mTVReuse.setText("识别中");
			forShowReuseView();
			break;
		case REUSE_VIEW_HIDDEN:
		default:
			mReuseView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Passing true hides the result list and the status panel, so only one of the three panels is
	 * visible at a time.
	 */
	private void showStartView(boolean bShow) {
		Log.d(TAG, ">>>>>>>>>>start : "+bShow);
		mSearchViewStart.setVisibility(bShow ? View.VISIBLE : View.GONE);
		if(bShow){
			showResultView(false);
			showReuseView(REUSE_VIEW_HIDDEN);
		}
	}

	/**
	 * Rebuilds mAllDatas synchronously from the database. Rows added through addDataNew are
	 * removed by the clear and are not re-added here.
	 */
	public void startQuery() {
		mAllDatas.clear();
		handleUserData();// 处理本机用户数据
	}

	private synchronized void addData(DataItem item) {
		mAllDatas.add(item);
	}
	/**
	 * Appends a row that can also stand for a group (isGroup true). Such a row stays searchable
	 * only until the next startQuery.
	 */
	public synchronized void addDataNew(String content,String id,boolean isGroup) {
		DataItem item = new DataItem();
		item.content = content;
		item.id =id;
		item.isGroup = isGroup;
		mAllDatas.add(item);
	}

	/**
	 * Matching is a case-sensitive substring test on the combined name and nickname text. For
	 * example, the key "Ann" matches the content "Ann,A". key must be non-null, because
	 * String.contains rejects null.
	 */
	public void startSearch(String key) {
		mFilter = key;
		mDatas.clear();
		for (DataItem item : mAllDatas) {
			if (item.contained(key)) {
				mDatas.add(item);
			}
		}
		if (mDatas.isEmpty()) {
			showReuseView(REUSE_VIEW_NOTFOUND);
		} else {
			// A single match opens the chat straight away, and startChating hides the overlay. The
			// result list is still filled behind it.
			if(mDatas.size() == 1){
				startChating(0);
			}
			showResultView(true);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		setVisibility(View.GONE);
	}

	/**
	 * Builds the content as "name,nick". The item is added before its content is set, which works
	 * because the list holds the same object. With an empty name and the nickname "A", content
	 * becomes ",A". With neither, it stays "", the DataItem default.
	 */
	public void handleUserData() {
		List<MemberListResult.Member> li = DB.member().get();
		for(MemberListResult.Member m : li){
			String uname = m.getName();
			String nname = m.nick_name;
			DataItem item = new DataItem();
			item.id = m.getUid();
			item.isGroup = false;
			this.addData(item);
			if(uname!=null && uname.length() > 0){
				item.content = uname;
			}
			if(nname!=null && nname.length() > 0){
				item.content = item.content+","+nname;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startChating(position);
	}
	
	/**
	 * position indexes mDatas, the filtered list. The id is sent under "group_id" or "uid"
	 * depending on isGroup.
	 */
	private void startChating(int position){
		DataItem item = mDatas.get(position);
		Intent intent = new Intent();
		intent.setClass(getContext(), CommunicationActivity.class);
		if(item.isGroup){
			intent.putExtra("group_id", item.id);
		}else{
			intent.putExtra("uid", item.id);
		}
		getContext().startActivity(intent);
		AudioSearchView.this.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Once a network error is shown, later progress calls leave it in place. The flag is cleared
	 * each time the search opens through initView.
	 */
	@Override
	public void onTranslating() {
		if(mNetworkError == false){
			showReuseView(REUSE_VIEW_WAINTENG);
		}
	}
	
	public void close() {
		setVisibility(GONE);
	}

	@Override
	public void onNetworkError() {
		showReuseView(REUSE_VIEW_NETWORKERROR);
		mNetworkError = true;
	}

	/**
	 * Reads the shared mDatas list directly, so getCount follows whatever startSearch last stored
	 * there.
	 */
	private class ContentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<DataItem> mData;

		public ContentAdapter(Context context, List<DataItem> data) {
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(context);
			Log.d(TAG, " !!!!! "+mData);
			Log.d(TAG, " !!!!! "+mData.size());
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's content string, which getView turns into the display text.
			return mData == null ? "" : mData.get(position).content;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Log.d(TAG, ">>>> getView");
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_content_item,
						null);
				holder.text = (TextView) convertView
						.findViewById(R.id.content_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				Log.d(TAG, ">>>>>>>>> "+getItem(position).toString());
				Log.d(TAG, ">>>>>>>>> "+mData.size());
				// 用空格代替姓名与昵称之间的逗号显示
				String show_list;
				// String.replace changes every comma, so a comma inside a name is also shown as a
				// space. For example, "Ann,A" is displayed as "Ann A".
				if (getItem(position).toString().contains(",")) {
					show_list = getItem(position).toString().replace(",", " ");
				} else {
					show_list = getItem(position).toString();
				}
					holder.text.setText(show_list);
				Log.i("------", getItem(position).toString());
			return convertView;
		}
	}

	private static class ViewHolder {
		public TextView text;
	}

	/**
	 * content starts as "" so handleUserData can append the nickname, and a row with neither name
	 * nor nickname only matches an empty key.
	 */
	private class DataItem {
		public String id;
		public String content = "";
		public boolean isGroup;

		public boolean contained(String key) {
			Log.d(TAG, ">>>>>> "+content);
			return content != null && content.contains(key);
		}
	}
}
