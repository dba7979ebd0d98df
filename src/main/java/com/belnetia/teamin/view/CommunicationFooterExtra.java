/*
 * Provides the extra chat-footer panel with keyboard, microphone and cloud buttons, plus picture,
 * location and attachment icons. The three buttons pass their taps through onClick to the
 * CommunicationFooterExtraListener stored by initAction, and onClick calls it without a null
 * check, so initAction must run first. The three icons get their handlers from the setOn* methods.
 * The picture icon offers camera or gallery, and the chosen path is passed to ImgSendActivity
 * together with the caller's callback.
 */
package com.belnetia.teamin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.df.global.Func;
import com.df.global.Func1;
import com.df.global.Func2;
import com.df.global.Pic;
import com.df.global.Sys;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.ImgSendActivity;

public class CommunicationFooterExtra extends RelativeLayout implements
		View.OnClickListener {
	private ImageButton mBTkey;
	private ImageButton mBTmike;
	private CommunicationFooterExtraListener mListener;
	private ImageButton mBTcloud;
	ImageView button_add_pic;
	ImageView communication_bt_loca;
	ImageView communication_bt_attach;

	public CommunicationFooterExtra(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		initView();
	}

	private void initView() {
		mBTkey = (ImageButton) findViewById(R.id.bt_key);
		mBTmike = (ImageButton) findViewById(R.id.bt_mike);
		mBTcloud = (ImageButton) findViewById(R.id.ib_cloud);
		button_add_pic = (ImageView) findViewById(R.id.imageViewPic);
		communication_bt_loca = (ImageView) findViewById(R.id.imageViewLoca);
		communication_bt_attach = (ImageView) findViewById(R.id.imageViewAttach);
	}

	public void initAction(CommunicationFooterExtraListener listener) {
		// The panel starts hidden. initAction also stores the listener that onClick forwards to.
		this.setVisibility(View.GONE);
		mBTkey.setOnClickListener(this);
		mBTmike.setOnClickListener(this);
		mBTcloud.setOnClickListener(this);
		mListener = listener;
	}

	public void setOnSendAttach(final Func onSelect) {
		Sys.setOnClick(communication_bt_attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect.run();
			}
		});
	}

	public void setOnSendLocation(final Func onSelect) {
		Sys.setOnClick(communication_bt_loca, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect.run();
			}
		});
	}

	public void setOnSelectPic(final Activity act,
			final Func2<String, Boolean> onSelectPic) {
		Sys.setOnClick(button_add_pic, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = new String[] { "相机", "图片库" };
				AlertDialog.Builder b = new AlertDialog.Builder(getContext());
				b.setTitle("选择图片").setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With no callback, choosing either option just closes the dialog.
								if (onSelectPic == null) {
									return;
								}
								// which is the index into items: 0 takes a photo and passes true
								// to ImgSendActivity, and 1 picks from the gallery and passes
								// false.
								switch (which) {
								case 0:
									Pic.takePhoto(act, new Func1<String>() {
										@Override
										public void run(String path) {
											act.startActivity(ImgSendActivity
													.getIntent(act, path, true,
															onSelectPic));
										}
									});
									break;
								case 1:
									Pic.getImageFile(act, new Func1<String>() {
										@Override
										public void run(String res) {
											act.startActivity(ImgSendActivity
													.getIntent(act, res, false,
															onSelectPic));
										}
									});
									break;
								}
							}
						});
				b.create().show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the three buttons wired in initAction reach this method. Any other id is ignored.
		switch (v.getId()) {
		case R.id.bt_key:
			mListener.onKeyBoardAction();
			break;
		case R.id.bt_mike:
			mListener.onMikeAction();
			break;
		case R.id.ib_cloud:
			mListener.handleCloudAction();
			break;
		}
	}
}
