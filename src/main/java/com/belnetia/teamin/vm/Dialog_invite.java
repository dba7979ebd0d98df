/*
 * Confirmation dialog built from an AlertDialog with the custom dialog_invite view. Sys.initView
 * fills the XMLid fields before any listener is attached. show sets the message as HTML and
 * installs an ok handler that runs the caller's Runnable and then closes the dialog, while cancel
 * only closes it. setBtnText can relabel either button.
 */
package com.belnetia.teamin.vm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.df.global.Sys;
import com.df.global.XMLid;
import com.belnetia.teamin.R;

public class Dialog_invite {

	@XMLid(R.id.textTitle)
	TextView textTitle=null;
	@XMLid(R.id.textview_dialog)
	TextView textview_dialog=null;
	@XMLid(R.id.btn_cancel)
	Button btn_cancel=null;
	@XMLid(R.id.btn_ok)
	Button btn_ok=null;

	Context mCont=null;

	public Dialog_invite(Context context)
	{
		mCont = context;

		AlertDialog exitDialog= new AlertDialog.Builder(context). create();    
		View view=Sys.createView(R.layout.dialog_invite);
		exitDialog.setView(view); 
		dialog=exitDialog;
		initView(view);
	}

	/**
	 * Cancel handler, attached once in initView and kept for every show.
	 */
	Sys.OnClickListener on_btn_cancel_click=new Sys.OnClickListener(){
		@Override
		public void run(android.view.View vi)
		{
			close();
		}
	};

	Sys.OnClickListener on_btn_ok_click=new Sys.OnClickListener(){
		@Override
		public void run(android.view.View vi)
		{

		}
	};

	void initView(View vi)
	{
		Sys.initView(this,vi);
		btn_cancel.setOnClickListener(on_btn_cancel_click);
		btn_ok.setOnClickListener(on_btn_ok_click); 
	}



	//method list ...

	public Dialog dialog;

	public void show(String text,final Runnable onOK){
		try { 

			// Replaces the ok listener from initView, so each show wires in its own onOK. The
			// dialog still closes if onOK throws, because the exception is caught and logged
			// first.
			btn_ok.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						onOK.run();
					} catch (Exception e) {
						Sys.logErr(e);
					}
					close();
				}});

			// The text is parsed as HTML, so tags are rendered, and a literal < or & must be
			// escaped.
			textview_dialog.setText(Html.fromHtml(text));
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

	/**
	 * A null argument leaves that button's label as it is.
	 */
	public void setBtnText(String ok,String cancel){
		if(ok!=null)btn_ok.setText(ok);
		if(cancel!=null)btn_cancel.setText(cancel);
	}

}
