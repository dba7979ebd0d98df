/*
 * Shows a pull-to-refresh list of cloud items fetched over HTTP and sends the tapped item as a
 * message. onCreate builds the views, reads group_id and task_id from the intent and starts a
 * request. A CloudDataHandler reports back through the three onHttpSuccessListener callbacks, and
 * each success replaces the adapter with one built from the parsed CloudDataResult. A tap turns
 * the item into a MsgUrlData, hands it to FooterActionListenerImp with type 3 and closes the
 * screen. A NOBIND error opens a download screen when the package named in the code is missing.
 */
package com.belnetia.teamin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.df.global.Pack;
import com.df.global.Sys;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpCloudDataRequest;
import com.belnetia.base.http.handler.CloudDataHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.activity.DownLoadBelnetiaActivity;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.CloudDataResult;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.MsgUrlData;
import com.belnetia.teamin.utils.AppUtils;

import java.util.ArrayList;

public class CloudActivity extends ActionBarActivity implements
	onHttpSuccessListener, AdapterView.OnItemClickListener {
	
	String groupId;
	private PullToRefreshListView mPullRefreshListView;
	FooterActionListenerImp mListener;
	private CloudAdaper mAdapter;
	private ListView mList;
	private View mEmpty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud);
		AppUtils.initActionBar2(this, "云助手", null);
		// initViews runs before initData, so the list fields exist before syncData starts the
		// request whose callbacks use them.
		initViews();
		initData();
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button goes back, and the method still returns the superclass result for
			// every item.
			super.onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void initData() {
		groupId = getIntent().getStringExtra("group_id");
		String taskId=getIntent().getStringExtra("task_id");
		// Built once here and reused by every item click; it keeps the group and task ids from the
		// intent.
		mListener=new FooterActionListenerImp(CloudActivity.this,groupId, taskId);
		syncData();
	}

	private void syncData() {
		// Each call makes a new request and handler and uses the next token from the shared
		// HttpRequestFace, so every refresh fetches the whole list again.
		HttpCloudDataRequest request=new HttpCloudDataRequest(this);
		CloudDataHandler handler=new CloudDataHandler(this);
		handler.setListener(this);
		request.setHandler(handler);
		HttpRequestFace http=HttpRequestFace.getInstence(this);
		http.startRequestHttp(http.getNextToken(), request);
	}

	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_cloud);
		mList = mPullRefreshListView.getRefreshableView();
		mList.setOnItemClickListener(this);
		mEmpty = findViewById(R.id.empty);
		mPullRefreshListView.setEmptyView(mEmpty);
		initPullRefresh();
	}
	private void initPullRefresh() {
		 final SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
                 this);
         // Sounds play on pull, reset and refresh.
         soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
         soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
         soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
         mPullRefreshListView.setOnPullEventListener(soundListener);
         mPullRefreshListView.setOnItemClickListener(this);
         // BOTH lets pulling down and pulling up fire the same onRefresh, so either gesture
         // reloads the full list rather than adding a page.
         mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
         mPullRefreshListView
                 .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                     @Override
                     public void onRefresh(
                             PullToRefreshBase<ListView> refreshView) {
                         String label = DateUtils.formatDateTime(
                                 getApplicationContext(),
                                 System.currentTimeMillis(),
                                 DateUtils.FORMAT_SHOW_TIME
                                         | DateUtils.FORMAT_SHOW_DATE
                                         | DateUtils.FORMAT_ABBREV_ALL);
                         // 更新上次刷新的时长
                         refreshView.getLoadingLayoutProxy()
                                 .setLastUpdatedLabel(label);
                         // 下拉刷新的网络操作
                         syncData();

                     }
                 });
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result) {
		// Ends the refresh animation first, then parses the response body and swaps in a new
		// adapter, so the old rows are discarded.
		mPullRefreshListView.onRefreshComplete();
		String data=result.getResultMsg();
		CloudDataResult cloud=JsonHelper.convertToObject(data, CloudDataResult.class);
		mAdapter=new CloudAdaper(this, cloud.getCloudData());
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onHttpFail(HttpRequestResult result) {
		// A transport failure only stops the refresh indicator; the list keeps its earlier rows.
		mPullRefreshListView.onRefreshComplete();
	}
	@Override
	public void onRequestFail(HttpRequestResult result) {
		mPullRefreshListView.onRefreshComplete();
		ErrOrOkData err=Sys.convertToObject(result.getResultMsg(), ErrOrOkData.class);
		// Only the NOBIND error type acts, and only when the package named here is not installed:
		// the download screen opens and this one closes. Other errors just end the refresh.
		if(err.getErrtype().equals("NOBIND")){
			if(!Pack.isAppInstalled("com.xtoolscrm.zzb")){
				startActivity(DownLoadBelnetiaActivity.getIntent(this));
				finish();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The refreshable ListView counts one header row before the data, so list position 1 maps
		// to adapter index 0.
		int i=position-1;
		CloudDataResult.CloudItem item=(CloudDataResult.CloudItem) mAdapter.getItem(i);
		if(item!=null){
			MsgUrlData url=new MsgUrlData(item.getUrl(), item.getTitle(), item.getDataType(), item.getAppStrcodeKey(), item.getApiUrl());
			// The callback opens CommunicationActivity for the same group with CLEAR_TOP, and only
			// when the success result is null; the two fail callbacks do nothing.
			mListener.setListener(new onHttpSuccessListener() {
				@Override
				public void onRequestFail(HttpRequestResult result) {					
				}
				@Override
				public void onHttpSuccess(HttpRequestResult result) {
					if(result==null){
						Intent intent = new Intent();
						intent.setClass(CloudActivity.this, CommunicationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("group_id", groupId);
						startActivity(intent);
					}
				}
				@Override
				public void onHttpFail(HttpRequestResult result) {					
				}
			});
			mListener.onSendMsg(JsonHelper.convertObjToJson(url),3);
			// The screen closes right after the message is handed off, without waiting for the
			// callback.
			finish();
		}
	}
	/**
	 * Adapter over the fetched items; a null list counts as empty, and getItem then returns null.
	 */
	private class CloudAdaper extends BaseAdapter{
		public CloudAdaper(Context context,ArrayList<CloudDataResult.CloudItem> data) {
			this.mData = data;
			mInflater = LayoutInflater.from(context);
		}
		private LayoutInflater mInflater;
		private ArrayList<CloudDataResult.CloudItem> mData;
		@Override
		public int getCount() {
			return mData==null?0:mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData==null?null:mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated, and its two views cached in a ViewHolder
			// tag, only when convertView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cloud_item_layout,
						null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(mData.get(position).getTitle());
			String dt=mData.get(position).getDataType();
			// The item's data type picks the icon. Six known types map to their own drawables, and
			// anything else gets the default cloud icon.
			if(dt.equals("product"))
				holder.icon.setImageResource(R.drawable.cloud_icon_cp); //产品
			else if(dt.equals("project"))
				holder.icon.setImageResource(R.drawable.cloud_icon_xm); //项目
			else if(dt.equals("opport"))
				holder.icon.setImageResource(R.drawable.cloud_icon_jh); //机会
			else if(dt.equals("contract"))
				holder.icon.setImageResource(R.drawable.cloud_icon_dd); //订单
			else if(dt.equals("customer"))
				holder.icon.setImageResource(R.drawable.cloud_icon_kh); //客户
			else if(dt.equals("contact"))
				holder.icon.setImageResource(R.drawable.cloud_icon_lxr); //联系人
			else 
				holder.icon.setImageResource(R.drawable.icon_cloud);
			return convertView;
		}
	}
	/**
	 * Caches a row's text and icon views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView text;
		public ImageView icon;
	}
}
