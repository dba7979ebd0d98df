/*
 * Draws the body of a message row and opens its content when tapped. The constructor inflates
 * msg_item_content or adopts a given view, then binds the six views. initData shows one kind of
 * content from a MemoList.Memo, while the static itemClick acts on a MsgList.MsgResult and needs
 * no instance.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.df.global.Sys;
import com.belnetia.model.MapTxt;
import com.belnetia.model.MemoList;
import com.belnetia.model.MsgAttach;
import com.belnetia.model.MsgList;
import com.belnetia.model.MsgPic;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.ImageActivity;
import com.belnetia.teamin.activity.MapBaiduActivity;
import com.belnetia.teamin.activity.UrlActivity;
import com.belnetia.teamin.bean.SoundDataServer;
import com.belnetia.teamin.json.bean.MsgUrlData;
import com.belnetia.teamin.view.ChatSoundView;

/**
 * Msg_item_content
 * msg_item_content.xml
 */
public class Msg_item_content  {
	@Bind(R.id.imageViewMap)
	ImageView imageViewMap = null;
	@Bind(R.id.imageViewYun)
	ImageView imageViewYun = null;
	@Bind(R.id.tv_text)
	TextView tv_text = null;
	@Bind(R.id.ll_sound)
	LinearLayout ll_sound = null;
	@Bind(R.id.ib_sound)
	ImageView ib_sound = null;
	@Bind(R.id.tv_duration)
	TextView tv_duration = null;


	View mViewMsg_item_content = null;
	Context mCont = null;
	
	/**
	 * A non-null vi, such as Memo_item's includeMsgItem, becomes the root and no layout is
	 * inflated.
	 */
	public Msg_item_content(Context cont,View vi) {
		if(vi == null)
		{
			mViewMsg_item_content = Sys.createView(cont, R.layout.msg_item_content);
		}
		else
		{
			mViewMsg_item_content = vi;
		}
		mCont = cont;
		ButterKnife.bind(this,getView());
		initView(getView());
	}
	public View getView(){
		return mViewMsg_item_content;
	}
	public Context getContext(){
		return mCont;
	}
	public View setTag(){
		getView().setTag(this);
		return getView();
	}


	/**
	 * Each content kind is checked on its own rather than in an else chain, so a message carrying
	 * several kinds triggers each matching action in this order: the sound data goes to
	 * ChatSoundView.handleTextSound with the icon, then UrlActivity, ImageActivity,
	 * MapBaiduActivity at the stored latitude and longitude, and finally
	 * Chat_item_content.clickAttach.
	 */
	public static void itemClick(MsgList.MsgResult dat, Context cont, ImageView icon){
		SoundDataServer sound = dat.getContentSound();
		if (sound != null){
			ChatSoundView.handleTextSound(icon, cont, dat.soundData, dat.msgId, dat.groupId);
		}

		MsgUrlData data = dat.getContentUrl();
		if (data != null){
			cont.startActivity(UrlActivity.getIntent(cont,data.getUrl(),data.getText(),dat));
		}

		MsgPic mp = dat.getContentPic();
		if(mp!=null) {
			ImageActivity.startOne(cont, dat);
		}

		MapTxt mt = dat.getContentMap();
		if (mt != null){
			cont.startActivity(MapBaiduActivity.getIntent(cont,null,new LatLng(mt.latitude, mt.longitude), dat));
		}

		MsgAttach msgAt = dat.getAttach();
		if (msgAt!=null){
			Chat_item_content.clickAttach(cont,msgAt, dat);
		}
	}


	/**
	 * Every view starts hidden because a recycled row may still show the previous memo's content.
	 * The chain below then picks exactly one kind in the order sound, map, picture, link,
	 * attachment, and falls back to plain text.
	 */
	void initData(MemoList.Memo dat) {
		ll_sound.setVisibility(View.GONE);
		imageViewMap.setVisibility(View.GONE);
		imageViewYun.setVisibility(View.GONE);
		tv_text.setVisibility(View.GONE);

		SoundDataServer sound = dat.getContentSound();
		if (sound != null){

			tv_text.setVisibility(View.VISIBLE);
			ll_sound.setVisibility(View.VISIBLE);
			tv_duration.setText(sound.getLength());
			tv_text.setText(sound.getText());
		} else {
			MapTxt map = dat.getContentMap();
			if (map != null) {
				tv_text.setVisibility(View.VISIBLE);
				imageViewMap.setVisibility(View.VISIBLE);
				tv_text.setText(map.getText());
				MsgPic.downImg(map.getPicUrl(), imageViewMap, false);
			} else {
				MsgPic pic = dat.getContentPic();
				if (pic != null) {
					//照片不需要显示文字
					imageViewMap.setVisibility(View.VISIBLE);
					pic.downImg(getContext(), dat.groupId, imageViewMap, 1, null);
				} else {
					MsgUrlData url = dat.getContentUrl();
					if (url != null) {
						tv_text.setVisibility(View.VISIBLE);
						imageViewYun.setVisibility(View.VISIBLE);
						tv_text.setText(url.getText());
						url.setImage(imageViewYun);
					} else {
						MsgAttach atta = dat.getAttach();
						if (atta != null) {
							tv_text.setVisibility(View.VISIBLE);
							imageViewYun.setVisibility(View.VISIBLE);
							imageViewYun.setImageResource(R.drawable.cloud_icon_fj);
							// The attachment text is its name, a CRLF break, and then its size,
							// parsed to a long and formatted by Sys.getByte.
							tv_text.setText(atta.name + "\r\n" + Sys.getByte(Sys.toLong(atta.size)));
						} else {
							tv_text.setVisibility(View.VISIBLE);
							tv_text.setText(dat.getText());
						}
					}
				}
			}
		}
	}

	void initView(View vi)
	{

	}
}
