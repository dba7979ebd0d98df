/*
 * Dialog with an icon and a line of text. show sets the text and opens the dialog, setVoice picks
 * one of five icon drawables by level, and close dismisses it. The style and layout are applied in
 * the constructor before the views are bound.
 */
package com.belnetia.teamin.vm;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Dialog_sound {

	@Bind(R.id.recorder_dialog_icon)
	ImageView recorder_dialog_icon=null;
	@Bind(R.id.recorder_dialog_text)
	TextView recorder_dialog_text=null;

	/**
	 * Five drawables, one for each level from 0 to 4.
	 */
	int[] voiceImg={R.drawable.windows_icon_mikebg001,R.drawable.windows_icon_mikebg002,R.drawable.windows_icon_mikebg003,R.drawable.windows_icon_mikebg004,R.drawable.windows_icon_mikebg005};
	
	Context mCont=null;

	public Dialog_sound(Context context)
	{
		mCont = context; 
		dialog = new Dialog(context, R.style.Theme_AudioDialog);
		dialog.setContentView(R.layout.dialog_sound);
		ButterKnife.bind(this,dialog); //bind view
		initView(dialog);

	}

	void initView(Dialog vi)
	{

	}

	public void setVoice(int val){
		// Any level outside 0..4 falls back to the last image, so setVoice(7) and setVoice(-1)
		// both show index 4.
		if(val>=0&&val<voiceImg.length){
			recorder_dialog_icon.setImageResource(voiceImg[val]);
		}else{
			recorder_dialog_icon.setImageResource(voiceImg[4]);
		}
	}

	
	//method list ...

	public Dialog dialog; 

	public void show(String txt){
		// Exceptions from setting the text or showing the dialog are swallowed, so a failed show
		// leaves no log.
		try {
			recorder_dialog_text.setText(txt);
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void close(){
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	} 

}
