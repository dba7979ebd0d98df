/*
 * Shows a given layout resource in a full-screen-styled dialog, anchored to the bottom centre at a
 * chosen distance from the bottom edge. The dialog is dismissed when the view with id delete is
 * tapped.
 */
package com.belnetia.teamin.vm;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belnetia.teamin.R;

public class Dialog_Hint {

	/** 上下文 */
	Context context;
	/** 对话框 */
	Dialog dialog;

	/**
	 * 对话框
	 */
	public Dialog_Hint(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.Dialog_Fullscreen);
	}

	/**
	 * 设置自定义dialog的显示位置
	 * 
	 * @param hint_dialog
	 *            布局资源
	 * @param bottom
	 *            距离底部的高度
	 */
	public void showLocation(int hint_dialog, int bottom) {
		// The content is set first because findViewById below searches it. The layout passed in
		// must contain an ImageView with id delete, otherwise attaching the close listener throws.
		dialog.setContentView(hint_dialog);
		// 动态设置对话框的显示位置
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 此处可以设置dialog显示的位置
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// 显示出来的对话框距离底部的高度
		lp.y = bottom;
		// 相应关闭事件
		ImageView imageview = (ImageView) dialog.findViewById(R.id.delete);
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	 
}
