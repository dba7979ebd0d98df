/*
 * Download progress dialog. The constructor inflates dialog_download, binds the message and
 * progress bar through ButterKnife and makes the dialog non-cancelable. Callers then show it with
 * a title, update text and progress through setInfo, and dismiss it with close. setOnCancel
 * attaches a reaction to the back key.
 */
package com.belnetia.teamin.vm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Sys;
import com.belnetia.teamin.R;

public class Dialog_download { 

	@Bind(R.id.textViewInfo)
	TextView textViewInfo=null;
	@Bind(R.id.progressBarDown)
	ProgressBar progressBarDown=null;


	Context mCont=null; 

	//download dlg
	public Dialog_download(Context context)
	{
		mCont = context; 
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_download);
		ButterKnife.bind(this,dialog); //bind view
		initView(dialog);
		// Non-cancelable, so back does not dismiss it; setOnCancel is the way to react to back.
		dialog.setCancelable(false);

	}

	void initView(Dialog vi)
	{

	}


	//method list ...

	public Dialog dialog;

	public boolean isShowing(){
		return dialog.isShowing();
	}

	public void setOnCancel(final Runnable cancel){
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only back-key events with a repeat count of zero reach the callback, so
				// auto-repeats from a held key are ignored.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					try {
						cancel.run();
					} catch (Exception e) {
						Sys.logErr(e);
					}
				}
				// Returning false leaves the key unconsumed, so the dialog's default key handling
				// still runs.
				return false;
			}}
				);
	}


	public void show(String title){
		try {
			dialog.setTitle(title);
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void setInfo(String text,int progVal)
	{
		textViewInfo.setText(text);
		// The value goes straight to the ProgressBar, which clamps it to its own range.
		progressBarDown.setProgress(progVal);
	}



	public void close(){
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}


}
