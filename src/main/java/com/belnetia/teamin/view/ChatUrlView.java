/*
 * Shows a link message as an icon and a line of text. bindView parses the message's JSON text into
 * MsgUrlData, shows its text and has it load the icon into mIcon. A tap opens UrlActivity with the
 * link's URL, its text and the original message. bindView must run before any tap, because onClick
 * reads data.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.model.MsgList;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.UrlActivity;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.MsgUrlData;

public class ChatUrlView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "ChatUrlView";
	private ImageView mIcon ;
	private TextView  mText ;
	MsgList.MsgResult mMsg;
	public ChatUrlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatUrlView(Context context) {
		super(context,null);
	}

	@Override
	protected void onFinishInflate() {
		initView();
		super.onFinishInflate();
	}
	
	private void initView() {
		mIcon = (ImageView) findViewById(R.id.iv_icon);
		mText = (TextView) findViewById(R.id.tv_text);
		this.setOnClickListener(this);
	}
	
	MsgUrlData data;
	
	public void bindView(String text,MsgList.MsgResult msg) {
		Log.d(TAG, "text #### "+text);
		mMsg = msg;
		// The parsed object is kept in data so onClick can read the URL and text later.
		data = JsonHelper.convertToObject(text, MsgUrlData.class);
		mText.setText(data.getText());
		data.setImage(mIcon);
	}

	@Override
	public void onClick(View v) {
		getContext().startActivity(UrlActivity.getIntent(getContext(),data.getUrl(),data.getText(),mMsg));
	}
}
