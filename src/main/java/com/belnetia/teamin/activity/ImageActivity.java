/*
 * Shows the pictures of chat messages in a swipeable full-screen pager with a long-press options
 * menu. Callers build the launch Intent with getIntent, which hands the message list and start
 * index to the new activity through Sys.addIntentPara. initView creates one touch page per
 * message. Each selected page goes through onSelected, which frees the bitmaps of all pages and
 * then downloads only the selected picture into its own page. The menu, kept in mMenu, acts on the
 * message at the pager's current index: save to gallery, forward, cancel, to-do, memo or approval.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.apis.apiExt;
import com.df.global.Func;
import com.df.global.Func1;
import com.df.global.Pic;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.ViewPageEx;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.DB;
import com.belnetia.model.Eamsg;
import com.belnetia.model.MemoList;
import com.belnetia.model.MsgList;
import com.belnetia.model.MsgPic;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.vm.DialogList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ImageActivity extends SysActivity {

    @Bind(R.id.viewPage1)
    ViewPageEx viewPage1;
    @Bind(R.id.textViewPercent)
    TextView textViewPercent;

    /**
     * Set by the getIntent callback; each entry gets one pager page, and the pager's current index
     * picks the entry that the menu acts on.
     */
    List<MsgList.MsgResult> mMsg = new ArrayList<>();

    /**
     * Index of the page shown first; only callers of getIntent can set a value other than 0.
     */
    int mStart = 0;

    /**
     * Opens the viewer on a single message, as a one-item list starting at index 0.
     */
    public static void startOne(Context act, MsgList.MsgResult msg) {
        ArrayList<MsgList.MsgResult> list = new ArrayList<>();
        list.add(msg);
        act.startActivity(getIntent(act, list, 0));
    }

    /**
     * Passes on only the message at idx, as a one-item list starting at 0, so the viewer has no
     * neighbouring pages; List.get throws when idx is outside lve.
     */
    public static void startList(Context act, int idx, List<MsgList.MsgResult> lve) {
        ArrayList<MsgList.MsgResult> list = new ArrayList<>();
        MsgList.MsgResult msg = lve.get(idx);
        list.add(lve.get(idx));
        act.startActivity(getIntent(act, list, 0));
    }

    @Override
    protected void initView() {
        // A long press on the pager opens the options menu.
        viewPage1.onLongClick = new Func() {
            @Override
            public void run() {
                onLongPress();
            }
        };
        for (int i = 0; i < mMsg.size(); i++) {
            // Tapping any page closes the viewer.
            viewPage1.addViewId(R.layout.view_image_touch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageActivity.this.onClick();
                }
            });
        }
        viewPage1.init();
        viewPage1.setOnPageSelected(new ViewPageEx.OnPageSelected() {
            @Override
            public void run(int index) throws Exception {
                onSelected(index);
            }
        });
        viewPage1.setCurrentItem(mStart);
        // onSelected is called directly only for start index 0; for any other index, the first
        // picture loads only if the page-selected listener fires.
        if (mStart == 0) onSelected(mStart);
        viewPage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.this.onClick();
            }
        });
    }

    private void onClick() {
        finish();
    }

    private boolean onLongPress() {
        openOptionsMenu();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMenu is null until onCreateOptionsMenu has run, so a resume before the menu exists
        // skips this block.
        if (mMenu != null) {
            MsgList.MsgResult msg = mMsg.get(viewPage1.getCurrentIndex());
            // Re-reads the message from DB by msgId instead of using the in-memory entry. A stored
            // taskid or an isTask of 1 hides the to-do item, and nothing here shows it again.
            MsgList.MsgResult msg1 = DB.msg().f_msgID().eq(msg.msgId).getFirst();
            if (msg1 != null && (!Sys.isEmpty(msg1.taskid) || msg1.isTask == 1))
                mMenu.findItem(R.id.action_todo).setVisible(false);
        }
    }


    /**
     * Set in onCreateOptionsMenu and read by onResume and initApprove, which change items after
     * the menu is created.
     */
    Menu mMenu = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The message under the current page is the target of every menu action.
        MsgList.MsgResult msg = mMsg.get(viewPage1.getCurrentIndex());
        if (item.getItemId() == R.id.action_settings) {
            MsgPic mp = msg.getContentPic();
            File f1 = mp == null ? null : new File(mp.getPath());
            // When a picture path is known but the file does not exist yet, this returns true at
            // once without calling super; when there is no picture (mp null), nothing is copied.
            if(f1 != null && !f1.exists()) {
                Sys.msg("文件正在下载中!");
                return result;
            }
            try {
                if (mp != null) {
                    // Copies the picture into DCIM on external storage, named by the message's
                    // aid, then hands the copy's path to Pic.scanPhoto. If the copy throws, the
                    // error is logged and the saved toast is skipped.
                    String pp = Environment.getExternalStorageDirectory().toString() + "/DCIM/" + msg.aid + ".jpg";
                    Sys.copyFile(mp.getPath(), pp);
                    Pic.scanPhoto(this, pp);
                }
                Sys.msg("图片已保存至相册:" + Environment.getExternalStorageDirectory().toString() + "/DCIM/");
            } catch (Exception e) {
                Var.log(e);
                e.printStackTrace();
            }
        } else if (item.getItemId() == R.id.action_forward) {
            startActivity(ShareSelectActivity.getIntent(this, "图片", msg));
        } else if (item.getItemId() == R.id.action_img_cancel) {
            Var.loadStart(this);
            // The first callback handles success: it stops the loading indicator, closes the
            // viewer and calls msg.cancel(). The second callback only stops the indicator.
            Eamsg.cancel(msg.groupId, msg.msgId, new IDataRes<ErrOrOkData>() {
                @Override
                public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                    Var.loadStop(ImageActivity.this);
                    finish();
                    msg.cancel();
                }
            }, new IDataRes<ErrOrOkData>() {
                @Override
                public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                    Var.loadStop(ImageActivity.this);
                }
            });
        } else if (item.getItemId() == R.id.action_todo) {
            startActivity(TaskListActivity.getIntent(this, msg.groupId, msg.msgId));
        } else if (item.getItemId() == R.id.action_memo) {
            Var.loadStart(this);
            // Both callbacks only stop the loading indicator; no result is shown here.
            MemoList.addMemo(msg, true, new IDataRes<ErrOrOkData>() {
                @Override
                public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                    Var.loadStop(ImageActivity.this);
                }
            },new IDataRes<ErrOrOkData>() {
                @Override
                public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                    Var.loadStop(ImageActivity.this);
                }
            });
        } else if (item.getItemId() == R.id.action_approve) {
            // After the approval flow, the callback re-runs initApprove so the menu title follows
            // the message's approve flag.
            apiExt.INSTANCE.startApprove(this, msg, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    initApprove();
                    return null;
                }
            });

        }

        // Every branch except the early return above reaches this line, and super's result
        // replaces the initial true.
        result = super.onOptionsItemSelected(item);

        return result;
    }


    private void onSelected(int index) {
        // Recycles the bitmap of every page and clears each ImageView, so only the selected page
        // holds a bitmap afterwards. A page without a BitmapDrawable throws inside the try and is
        // simply cleared.
        for (int i = 0; i < mMsg.size(); i++) {
            ImageView iv = (ImageView) viewPage1.getView(i);
            try{
                BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
                Bitmap bm = bd.getBitmap();
                bm.recycle();
            }catch (Exception e){
            }
            iv.setImageBitmap(null);
        }
        if (index < mMsg.size()) {
            final MsgList.MsgResult ms = mMsg.get(index);
            final MsgPic mp = ms.getContentPic();
            if (mp != null) {
                long picSize = Sys.toLong(mp.size);
                // Pictures over 1 MB (1,048,576 bytes) ask first: 2,000,000 bytes opens the
                // dialog, while 500,000 bytes downloads at mode 0 straight away.
                if (picSize > 1024 * 1024) {
                    DialogList dl = new DialogList(this);
                    // Dismissing the choice dialog closes the viewer.
                    dl.onCancel = new Func() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    String[] sub = new String[]{"打开缩略图", "打开原图(" + Sys.getByte(picSize) + ")"};
                    dl.show("请选择:", sub, new Func1<Integer>() {
                        @Override
                        public void run(Integer ind) {
                            // Choice 0 asks downImg for mode 2; choice 1 asks for mode 0, the same
                            // mode used for pictures at or below the limit. textViewPercent is
                            // passed to every download.
                            if (ind == 0) {
                                mp.downImg(ImageActivity.this, ms.groupId, (ImageView) viewPage1.getView(index), 2, textViewPercent);
                            } else {
                                mp.downImg(ImageActivity.this, ms.groupId, (ImageView) viewPage1.getView(index), 0, textViewPercent);
                            }
                        }
                    });
                } else {
                    mp.downImg(this, ms.groupId, (ImageView) viewPage1.getView(index), 0, textViewPercent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Sys.isKilled reports true, this returns before the layout is set and the views are
        // bound.
        if (Sys.isKilled(this)) return;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image);
        ButterKnife.bind(this);
        init();
    }


    public static Intent getIntent(Context cont, final List<MsgList.MsgResult> msg, final int start) {
        Intent inte = new Intent(cont, ImageActivity.class);
        // The callback receives the new activity instance and assigns its message list and start
        // index.
        Sys.addIntentPara(inte,new Func1<ImageActivity>() {
            @Override
            public void run(ImageActivity act) {
                act.mMsg = msg;
                act.mStart = start;
            }
        });
        return inte;
    }


    void initApprove() {
        MsgList.MsgResult msg = mMsg.get(viewPage1.getCurrentIndex());

        // Retitles only when approve is 1 and the menu exists; it never restores the original
        // title.
        if (msg.approve == 1 && mMenu != null) {
            mMenu.findItem(R.id.action_approve).setTitle("相关审批");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_image, menu);
        try {
            // Runs inside try, so any exception while reading the current message or changing
            // items is ignored and the menu still shows.
            MsgList.MsgResult msg = mMsg.get(viewPage1.getCurrentIndex());

            // Memo is hidden for a message already marked isMemo 1, and to-do for one with a
            // taskid or an isTask of 1.
            if (msg.isMemo == 1) mMenu.findItem(R.id.action_memo).setVisible(false);

            initApprove();

            if (!Sys.isEmpty(msg.taskid) || msg.isTask == 1)
                mMenu.findItem(R.id.action_todo).setVisible(false);
        } catch (Exception e) {
        }
        return true;
    }

}
