/*
 * Previews one picture file before sending and returns the file to send through the onSelectPic
 * callback. getIntent hands the path, move flag and callback to the new activity through
 * Sys.addIntentPara. initView shows the picture and labels the checkbox with the file's size.
 * Pressing send picks either the original file or a compressed copy, calls the callback once, then
 * closes the screen.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func1;
import com.df.global.Func2;
import com.df.global.Pic;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.TouchImageView;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;

import java.io.File;

public class ImgSendActivity extends SysActivity {

    @Bind(R.id.imagePic)
    TouchImageView imagePic = null;

    @Bind(R.id.checkBoxOri)
    CheckBox checkBoxOri = null;
    @Bind(R.id.buttonSend)
    Button buttonSend = null;

    /**
     * Path of the picture to preview and send, set by the getIntent callback.
     */
    String mFile = "";
    /**
     * Passed to onSelectPic along with the original file; a compressed copy is always passed with
     * true.
     */
    boolean mMove = false;
    Func2<String,Boolean> onSelectPic;

    @Override
    protected void initView() {
        Sys.setOnClick(buttonSend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_buttonSend_click(v);
            }
        });
        checkBoxOri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheck(isChecked);
            }
        });

        Pic.readPictureDegree(mFile);

        Pic.showBigPic(mFile, imagePic);
        // Shows the original file's size on the checkbox label.
        checkBoxOri.setText("原图:" + Sys.getByte(new File(mFile).length()));
    }

    private void onCheck(boolean isChecked) {

    }

    void on_buttonSend_click(View vi) {
        try {
            File ff = new File(mFile);
            // The original is sent when the box is checked or the file is under 256 KB (262,144
            // bytes): 200,000 bytes goes as is even unchecked, while 400,000 bytes unchecked is
            // compressed. Var.checkSize returning false cancels the send without closing the
            // screen.
            if (checkBoxOri.isChecked() || ff.length() < 1024 * 256) {
                if (!Var.checkSize(ff)) return;
                onSelectPic.run(mFile,mMove);
            } else {
                // 如果原图大于256K则压缩
                String newFile = Sys.getCacheDir() + "temp.jpg";
                Pic.compressAuto(mFile, newFile);
                onSelectPic.run(newFile,true);
            }
            finish();
        } catch (Throwable e) {
            // Any failure, including one from the callback, is logged and leaves the screen open,
            // since finish() is skipped.
            Sys.logErr(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Sys.isKilled(this)) return;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_img_send);
        ButterKnife.bind(this);

        init();
    }

    public static Intent getIntent(Context cont, final String file,final Boolean moveAble,final Func2<String,Boolean> res) {
        Intent inte = new Intent(cont, ImgSendActivity.class);
        Sys.addIntentPara(inte,new Func1<ImgSendActivity>() {
            @Override
            public void run(ImgSendActivity act) {
                act.mFile = file;
                act.mMove = moveAble;
                act.onSelectPic = res;
            }
        });
        return inte;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_img_send, menu);
        return true;
    }
}
