/*
 * Keeps one shared loading dialog at a time, tied to the Context it was made with, and shows or
 * hides it by counting start and stop calls. getProgressDialog returns that dialog, building a new
 * one when none exists or the Context has changed. startProgressDialog shows it, and
 * stopProgressDialog hides and forgets it once every start has been matched. reFreshMessage
 * changes its text through a Handler.
 */
package com.belnetia.teamin.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnetia.teamin.R;

public class WeiqunProgressDialog extends WeiqunDialog {
	
	private static final boolean DEBUG = true;
	private static final String TAG = "WeiqunProgressDialog";
	
	/**
	 * Counts start calls not yet matched by a stop. It lives on the instance, so a replaced dialog
	 * starts again at 0.
	 */
	public int count = 0;
	private static WeiqunProgressDialog weiqunProgressDialog = null;
	private static Context mContext = null;

	/**
	 * Created with the Looper of the thread that builds the dialog, so text changes from
	 * reFreshMessage run on that thread.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isShowing()) {
				setMessage((String) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	private WeiqunProgressDialog(Context context) {
		super(context);
		mContext = context;
		this.setCanceledOnTouchOutside(false);
	}

	private WeiqunProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Single instance
	 */
	public synchronized static WeiqunProgressDialog getProgressDialog(Context context) {
		if (weiqunProgressDialog != null) {
			if (DEBUG) Log.d(TAG, "context: " + context + " mContext: " + mContext);
			// A different Context gets its own dialog, and the old one is dismissed first if it is
			// showing.
			if (!context.equals(mContext)) {
				if (weiqunProgressDialog.isShowing()) {
					try {
						weiqunProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				weiqunProgressDialog = null;
				weiqunProgressDialog = createDialog(context);
			}
			if (DEBUG) Log.d(TAG, "weiqunProgressDialog is not null");
		} else {
			weiqunProgressDialog = createDialog(context);
		}
		if (DEBUG) Log.d(TAG, "weiqunProgressDialog" + weiqunProgressDialog);
		return weiqunProgressDialog;
	}

	public void startProgressDialog() {
			// Two starts and then one stop leave count at 1 with the dialog still shown; the
			// second stop brings it to 0 and dismisses it.
			count++;
			
			if (weiqunProgressDialog != null && !weiqunProgressDialog.isShowing()) {
				try {
					if (DEBUG) Log.d(TAG, "start show ++++++++++");
					weiqunProgressDialog.show();
				} catch (Exception e) {
					// If show throws, count restarts at 0 so that a later stop does not wait for
					// starts that never showed.
					count = 0;
				}

			}
	}

	public void stopProgressDialog() {
			count--;
			if (count <= 0) {
				count = 0;
				if (weiqunProgressDialog != null) {
					try {
						if (weiqunProgressDialog.isShowing()) {
							weiqunProgressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Clearing the static fields means the next getProgressDialog call builds a
					// fresh dialog.
					weiqunProgressDialog = null;
					mContext = null;
				}
			}
	}

	public void reFreshMessage(String msg) {
		Message message = new Message();
		message.what = 0;
		message.obj = msg;
		// Drops any text change still queued, so only the newest message is applied.
		mProgressHandler.removeMessages(0);
		mProgressHandler.sendMessage(message);
	}

	public static WeiqunProgressDialog createDialog(Context context) {
		weiqunProgressDialog = new WeiqunProgressDialog(context,
				R.style.WeiQunProgressDialog);
		weiqunProgressDialog.setContentView(R.layout.wq_progress_dialog);
		weiqunProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		weiqunProgressDialog.setMessage("加载中...");
		weiqunProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// Consume the back key so the dialog is not dismissed.
					return true;
				}
				return false;
			}
		});
		return weiqunProgressDialog;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (weiqunProgressDialog == null) {
			return;
		}

	}

	public WeiqunProgressDialog setTitile(String strTitle) {
		return weiqunProgressDialog;
	}

	public WeiqunProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) weiqunProgressDialog
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return weiqunProgressDialog;
	}

}
