/*
 * Builds an action-sheet style dialog with five text options and reports the text of whichever
 * option is tapped. The constructor sets the content, binds the views through ButterKnife, and
 * then attaches a click handler to each view. showLocation stores the callback and shows the
 * dialog near an anchor view, while show and close only change its visibility.
 */
package com.belnetia.teamin.vm;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func1;
import com.df.global.Sys;
import com.belnetia.teamin.R;

public class Quik_footer {
   @Bind(R.id.textView1) TextView textView1 = null;
   @Bind(R.id.textView2) TextView textView2 = null;
   @Bind(R.id.textView3) TextView textView3 = null;
   @Bind(R.id.textView4) TextView textView4 = null;
   @Bind(R.id.textView5) TextView textView5 = null;

   Context mCont = null;

   public Dialog dialog;

   public Quik_footer(Context context) {
      mCont = context;
      dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
      dialog.setContentView(R.layout.quik_footer);
      ButterKnife.bind(this, dialog);
      initView(dialog);
   }

   Func1<String> mOnClickTrue = null;
   /**
    * Under TOP|LEFT gravity, the offsets place the dialog 280 dp left of the anchor's left edge
    * and 25 dp above its bottom edge. The new callback replaces any earlier one.
    */
   public void showLocation(View anchor, final Func1<String> onClickTrue) {
      Window dialogWindow = dialog.getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
      lp.x = anchor.getLeft() - Sys.dp2px(280);
      lp.y = anchor.getBottom() - Sys.dp2px(25);
      mOnClickTrue = onClickTrue;
      dialog.show();
   }

   /**
    * Leaves the callback unchanged, so taps report to whatever showLocation set last, or to
    * nothing. Exceptions from the dialog are ignored.
    */
   public void show() {
      try {
         dialog.show();
      } catch (Exception err) {
         return;
      }
   }

   public void close() {
      try {
         dialog.dismiss();
      } catch (Exception err) {
         return;
      }
   }



   /**
    * All five options share one handler, which reads the text of the tapped view itself.
    */
   void initView(Dialog dialog) {
      Sys.setOnClick(textView1, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            on_textView1_click(v);
         }
      });

      Sys.setOnClick(textView2, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            on_textView1_click(v);
         }
      });

      Sys.setOnClick(textView3, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            on_textView1_click(v);
         }
      });

      Sys.setOnClick(textView4, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            on_textView1_click(v);
         }
      });

      Sys.setOnClick(textView5, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            on_textView1_click(v);
         }
      });
   }

   /**
    * Only the five bound TextViews call this, so the cast holds.
    */
   void on_textView1_click(View view) {
      if (mOnClickTrue != null) {
         mOnClickTrue.run(((TextView)view).getText().toString());
      }
   }
}
