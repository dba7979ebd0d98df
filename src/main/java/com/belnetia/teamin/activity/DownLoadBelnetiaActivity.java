/*
 * Shows a full-screen page without a title bar. Its download button calls NewVersion.downZZB and
 * its back icon acts like the system back key. onCreate sets the layout, binds the annotated view
 * fields through ButterKnife, then calls init; initView attaches the two click handlers through
 * Sys.setOnClick.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func1;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.belnetia.model.NewVersion;
import com.belnetia.teamin.R;

/**
 * 下载智作笔
 * @ClassName: DownLoadBelnetiaActivity
 */
public class DownLoadBelnetiaActivity extends SysActivity{

	/**
	 * These fields are set by ButterKnife.bind in onCreate. iconBack and download are read in
	 * initView, so they must be bound before the click handlers are attached.
	 */
	@Bind(R.id.icon_back)
	ImageButton iconBack;
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.btn_android)
	Button btnAndroid;
	@Bind(R.id.btn_ios)
	Button btnIos;
	@Bind(R.id.btn_pc)
	Button btnPc;
	@Bind(R.id.cloud)
	ImageView cloud;
	@Bind(R.id.download)
	Button download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_down_load_belnetia);
		ButterKnife.bind(this);
		init();
	}
	private static final String address = "http://www.vendor-site.example/3g/zzb.apk";
	@Override
	protected void initView() {
		Sys.setOnClick(iconBack, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadBelnetiaActivity.this.on_icon_back();
			}
		});
		Sys.setOnClick(download, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadBelnetiaActivity.this.on_download();
			}
		});
	}

	private void on_download() {
	  NewVersion.downZZB(this);
	}

	private void on_icon_back() {
		super.onBackPressed();
	}

	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, DownLoadBelnetiaActivity.class);
		// The callback given to Sys.addIntentPara has an empty body; callers start this screen
		// with the returned intent.
		Sys.addIntentPara(intent, new Func1<Activity>() {
			public void run(Activity activity) {
			}
		});
		return intent;
	}

}
