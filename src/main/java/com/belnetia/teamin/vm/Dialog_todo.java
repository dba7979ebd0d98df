/*
 * Small popup with a message and two buttons, placed next to an anchor view by showLocation. The
 * false button closes it, and tapping outside closes it as well. The true button runs the callback
 * given to showLocation, which replaces the listener that initView attached.
 */
package com.belnetia.teamin.vm;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func;
import com.df.global.Sys;
import com.belnetia.teamin.R;

public class Dialog_todo {

	@Bind(R.id.textview_dialog)
	TextView textview_dialog=null;
	@Bind(R.id.btn_true)
	Button btn_true=null;
	@Bind(R.id.btn_false)
	Button btn_false=null;

	Context mCont=null;

	public Dialog_todo(Context context)
	{
		mCont = context; 
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.dialog_todo); 
		// Together with the false button, this gives the two ways to close the popup besides
		// close().
		dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		ButterKnife.bind(this,dialog); //bind view
		initView(dialog);

	}

	void initView(Dialog vi)
	{ 
		Sys.setOnClick(btn_true, new View.OnClickListener(){
			@Override
	 		public void onClick(View view){
				on_btn_true_click(view);
			}});
 
		Sys.setOnClick(btn_false, new View.OnClickListener(){
			@Override
	 		public void onClick(View view){
				on_btn_false_click(view);
			}});

	}

	void on_btn_true_click(View vi){

	}
	void on_btn_false_click(View vi){
		close();
	}




	//method list ...

	public Dialog dialog;


	public void showLocation(View vi,final Func onClickTrue){ 
		// 动态设置对话框的显示位置
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 此处可以设置dialog显示的位置
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		// getLeft and getBottom are relative to the anchor's parent, not the screen. With TOP|LEFT
		// gravity, the popup's left edge lands 175dp left of the anchor and its top 10dp above the
		// anchor's bottom.
		lp.x = vi.getLeft() - Sys.dp2px(175); // 新位置X坐标
		lp.y = vi.getBottom()-Sys.dp2px(10); // 新位置Y坐标
		// Each call registers the listener again, so only the latest onClickTrue runs. This
		// handler does not dismiss the dialog.
		Sys.setOnClick(btn_true, new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				if(onClickTrue!=null)onClickTrue.run();
			}
		});
		dialog.show();
	}

	/**
	 * Opens the dialog without setting a position, using whatever gravity and offsets its window
	 * already has.
	 */
	public void show(){
		try {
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
