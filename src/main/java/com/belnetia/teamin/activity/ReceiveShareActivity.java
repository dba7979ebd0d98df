/*
 * Receives content sent from other apps with ACTION_SEND. Plain text is forwarded to
 * ShareSelectActivity and this screen then finishes. Images are decoded and shown here. Any other
 * action or type leaves the screen empty.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

public class ReceiveShareActivity extends Activity {
	private static final String TAG = "ReceiveShareActivity";
	
	private TextView mRcvContentText;
	private ImageView mRcvContentImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_share);
		
		initView();
		
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		Log.d(TAG,"action >> " + action);
		Log.d(TAG,"type >> " + type);
		
		// Checks type for null first, so the startsWith call below never runs on null.
		if(Intent.ACTION_SEND.equals(action) && type != null) {
			if("text/plain".equals(type)) {
				handleSendText(intent);
			} else if(type.startsWith("image/")) {
				handleSendImage(intent);
			}
		}
	}

	private void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		Log.d(TAG,"text >> " + sharedText);
		if (sharedText != null) {
			mRcvContentText.setText(sharedText);
			Intent share = ShareSelectActivity.getIntent(this, sharedText, null);
			startActivity(share);
			finish();
		} else {
			// With no text extra, the screen stays open and shows an empty-content notice instead
			// of forwarding.
			mRcvContentText.setText("分享内容为空");
		}
	}
	
	private void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			// If decoding yields null, setImageBitmap(null) simply leaves the view without an
			// image.
			Bitmap bitmap = AppUtils.decodeUri(this, imageUri, 800, 800);
			
			mRcvContentImage.setImageBitmap(bitmap);
		}
		
	}

	 private void initView() {
		mRcvContentText = (TextView) findViewById(R.id.receive_content_text);
		mRcvContentImage = (ImageView) findViewById(R.id.receive_content_image);
	}
}
