/*
 * Edit-and-confirm dialog showing a text with a sound length, where confirmation comes from the ok
 * button or from a countdown. show stores the callback and starts timeOut, which relabels the ok
 * button once a second through a Handler and runs the callback when the count reaches zero.
 * Tapping the text field stops the countdown and switches to a larger layout. close clears
 * enableTimeOut so any pending tick does nothing.
 */
package com.belnetia.teamin.vm;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func;
import com.df.global.Sys;
import com.belnetia.teamin.R;

public class Dialog_edit_voice {

	@Bind(R.id.editTextVoice)
	EditText editTextVoice = null;
	@Bind(R.id.btn_cancel)
	Button btn_cancel = null;
	@Bind(R.id.btn_ok)
	Button btn_ok = null;
	
	@Bind(R.id.textViewSoundTime)
	TextView textViewSoundTime = null;
	@Bind(R.id.imageViewPlay)
	ImageView imageViewPlay = null;
	
	Context mCont = null;

	//是否超时创建消息
	final int sendTimeOut=5;
	/**
	 * Set by show. It runs after ok passes the empty-text check, or when the countdown reaches
	 * zero.
	 */
	Func onOkClick=null;
	/**
	 * Checked at the start of each tick. Clearing it stops the countdown at its next step, even
	 * though that step is still queued on the Handler.
	 */
	boolean enableTimeOut=true;
	Handler hand=new Handler();



	public Dialog_edit_voice(Context context){
		mCont = context;
		dialog = new Dialog(context, R.style.DialogFull);
		dialog.setContentView(R.layout.dialog_edit_voice);
		ButterKnife.bind(this,dialog);
		initView(dialog);
	}

	void initView(Dialog vi){
		Sys.setOnClick(btn_cancel, new View.OnClickListener(){
			@Override
	 		public void onClick(View view){
				on_btn_cancel_click(view);
			}});
 
		Sys.setOnClick(btn_ok, new View.OnClickListener(){
			@Override
	 		public void onClick(View view){
				on_btn_ok_click(view);
			}});

	}

	void on_btn_cancel_click(View vi){
		close();
	}
	void on_btn_ok_click(View vi){
		// Empty text keeps the dialog open and shows a prompt instead of confirming.
		if(editTextVoice.getText().toString().equals("")){
			Sys.msg("请输入文字内容");
			return;
		}
		// Closing before the callback also stops the countdown.
		close();
		if(onOkClick!=null)onOkClick.run();
	}

	 

	// method list ...

	public Dialog dialog;

	public String getText(){
		return editTextVoice.getText().toString();
	}
	
	public void show(final String text,final long length,Func onOk) {
		try {
			// The length is followed by a double quote mark, so 12 is shown as 12".
			textViewSoundTime.setText(length+"\"");
			onOkClick=onOk;
			editTextVoice.setText(text);
			enableTimeOut=true;
			editTextVoice.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					enableTimeOut=false;
					// Replacing the content means the views must be bound again from the new
					// layout and their buttons rewired through initView. The text and length are
					// rewritten because the new views start empty.
					dialog.setContentView(R.layout.dialog_edit_voice_big);
					ButterKnife.bind(Dialog_edit_voice.this,dialog);
					initView(dialog);
					btn_ok.setText("发送");
					textViewSoundTime.setText(length+"\"");
					editTextVoice.setText(text);
					editTextVoice.requestFocus();
					// -1 is MATCH_PARENT, so the window fills the screen in both directions.
					dialog.getWindow().setLayout(-1, -1);
				}
			});

			// Drops any ticks left over from an earlier show before a new countdown starts from 5.
			hand.removeCallbacksAndMessages(null);
			timeOut(sendTimeOut);
			
			dialog.show();
		} catch (Exception e) {
			// On failure the countdown is stopped, so no tick runs for a dialog that did not open.
			enableTimeOut=false;
			hand.removeCallbacksAndMessages(null);
		}
	}


	public void timeOut(final int time){
		if(!enableTimeOut)return;
		// Trace: the count starts at 5, and the label shows 5, 4, 3, 2, 1 and 0 one second apart.
		// At 0 the dialog closes and the callback runs, about five seconds after show.
		btn_ok.setText(Html.fromHtml("发送<font color='#a0a0a0'>("+time+"秒)</font>"));
		if(time==0){
			close();
			onOkClick.run();
			return;
		}
		hand.postDelayed(new Runnable(){
			@Override
			public void run() {
				timeOut(time-1);
			}		
		}, 1000);
	}

	/**
	 * enableTimeOut is cleared first, so the countdown stops even if closing the keyboard or
	 * dismissing throws.
	 */
	public void close() {
		try {
			enableTimeOut=false;
			Sys.imeClose(editTextVoice);
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

}
