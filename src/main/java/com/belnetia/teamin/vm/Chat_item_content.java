/*
 * Binds chat message rows in a list and handles taps on them. newListViewEx builds the list
 * adapter. For each row it picks the own-message or other-member layout by comparing the sender
 * with the current user's uid. It keeps a Chat_item_content holder in the view tag, with that
 * side's bubble backgrounds, and calls showItem to fill it. showItem sets the approval mark and
 * the send-progress indicator, reveals the view stub for the message type, and binds the sound,
 * URL or text view along with the avatar, name and time. Row taps go to click, which handles
 * unsent messages or sends the tap to the attachment menu in clickAttach, the image gallery, the
 * map or the detail screen.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.df.apis.apiExt;
import com.df.global.Audio;
import com.df.global.BmpBuffer;
import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.Eamsg;
import com.belnetia.model.MapTxt;
import com.belnetia.model.MemoList;
import com.belnetia.model.MsgAttach;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.ImageActivity;
import com.belnetia.teamin.activity.MapBaiduActivity;
import com.belnetia.teamin.activity.MsgDetailActivity;
import com.belnetia.teamin.activity.ShareSelectActivity;
import com.belnetia.teamin.activity.TaskListActivity;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.view.ChatSoundView;
import com.belnetia.teamin.view.ChatTextView;
import com.belnetia.teamin.view.ChatUrlView;
import com.belnetia.teamin.view.TaskLinkView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class Chat_item_content {
    /**
     * Two drawable resource ids, filled per side by newListViewEx: index 0 is the normal text
     * bubble and index 1 is the reminder (type 10) bubble; both stay 0 until set.
     */
    int[] chatBackground = {0, 0};
    @XMLid(R.id.content_detial)
    RelativeLayout content_detial = null;
    @XMLid(R.id.user_photo)
    ImageView user_photo = null;
    @XMLid(R.id.tv_name)
    TextView tv_name = null;
    @XMLid(R.id.chat_content_continer)
    LinearLayout chat_content_continer = null;
    @XMLid(R.id.chat_textview_stub)
    ViewStub chat_textview_stub = null;
    @XMLid(R.id.chat_soundview_stub)
    ViewStub chat_soundview_stub = null;
    @XMLid(R.id.chat_urlview_stub)
    ViewStub chat_urlview_stub = null;
    @XMLid(R.id.task_linkview)
    View task_linkview = null;
    @XMLid(R.id.tv_time)
    TextView tv_time = null;
    @XMLid(R.id.imageViewApprove)
    ImageView imageViewApprove = null;

    @XMLid(R.id.imageViewLoad)
    ImageView imageViewLoad = null;
    @XMLid(R.id.textViewLoadPer)
    public TextView textViewLoadPer = null;
    public ChatTextView chatText = null;

    /**
     * Message most recently bound to this row by the adapter, assigned just before showItem runs.
     */
    public MsgList.MsgResult curMsg ;

    public Chat_item_content(View vi) {
        Sys.initView(this, vi);
    }

    /**
     * Shows a choice dialog of actions for an attachment message; with a null attachment it does
     * nothing. Open/download, forward, revoke and approval are always offered, while the to-do and
     * memo entries depend on the message state.
     */
    public static void clickAttach(final Context cont, final MsgAttach msgAt, final MsgList.MsgResult mModel) {
        if (msgAt != null) {//打开文件
            DialogList dl = new DialogList(cont);
            // The label is "Download" unless getAllPath returns a non-empty local path, in which
            // case it is "Open". The callback tests the same captured filePath, so the label and
            // the action always match.
            String choice = "下载";
            final String filePath = msgAt.getAllPath(mModel);
            if (!Sys.isEmpty(filePath)) {
                choice = "打开";
            }
            dl.addItem(choice, new Func1<Integer>() {
                @Override
                public void run(Integer res1) {
                    if (!Sys.isEmpty(filePath)) {
                        Audio.startFile(cont, filePath);
                    } else {
                        msgAt.download(cont, mModel);
                    }
                }
            });
            dl.addItem("转发", new Func1<Integer>() {
                @Override
                public void run(Integer res1) {
                    cont.startActivity(ShareSelectActivity.getIntent(cont, "附件: " + msgAt.name, mModel));
                }
            });
            dl.addItem("撤销", new Func1<Integer>() {
                @Override
                public void run(Integer res1) {
                    // Revoke shows the loading indicator and calls Eamsg.cancel with a success and
                    // a failure callback. Both stop the indicator, but only success marks the
                    // local model cancelled through mModel.cancel().
                    Var.loadStart(cont);
                    Eamsg.cancel(mModel.groupId, mModel.msgId, new IDataRes<ErrOrOkData>() {
                        @Override
                        public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                            Var.loadStop(cont);
                            mModel.cancel();
                        }
                    }, new IDataRes<ErrOrOkData>() {
                        @Override
                        public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                            Var.loadStop(cont);
                        }
                    });
                }
            });
            // Filing into the to-do list is offered only while the message has no task; it opens
            // TaskListActivity with the group id and message id.
            if (!mModel.hasTask()) {
                dl.addItem("归入待办", new Func1<Integer>() {
                    @Override
                    public void run(Integer res) {
                        cont.startActivity(TaskListActivity.getIntent(cont, mModel.groupId, mModel.msgId));
                    }
                });
            }
            // Adding a memo is offered only when isMemo is 0; both result callbacks only stop the
            // loading indicator.
            if (mModel.isMemo == 0) {
                dl.addItem("加备忘", new Func1<Integer>() {
                    @Override
                    public void run(Integer res) {
                        Var.loadStart(cont);
                        MemoList.addMemo(mModel, true, new IDataRes<ErrOrOkData>() {
                            @Override
                            public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                                Var.loadStop(cont);
                            }
                        }, new IDataRes<ErrOrOkData>() {
                            @Override
                            public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                                Var.loadStop(cont);
                            }
                        });
                    }
                });
            }

            // 审批
            final Func1<Integer> click = new Func1<Integer>() {
                // One action serves both approval labels; its completion callback does nothing and
                // returns null.
                @Override
                public void run(Integer res) {
                    apiExt.INSTANCE.startApprove(cont, mModel, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            return null;
                        }
                    });

                }
            };
            // approve == 1 labels the item "related approvals", any other value labels it "start
            // approval"; the action is the same either way.
            if(mModel.approve ==1){
                dl.addItem("相关审批", click);
            } else {
                dl.addItem("发起审批", click);
            }

            dl.show("请选择");
        }
    }
    /**
     * Entry point for a tap on a message row. An empty msgId means the server has not confirmed
     * the message yet. sendState 0 shows a "still sending" toast, 1 asks to resend through
     * FooterActionListenerImp.reUploadMsg, and any other value reports that the message does not
     * exist.
     */
    public static void click(int index, final ListViewEx<MsgList.MsgResult> lve, final Context cont, final MsgList.MsgResult mModel) {
        if (Sys.isEmpty(mModel.msgId)) {
            if (mModel.sendState == 0) {
                Sys.msg("消息正在发送中");
            } else if (mModel.sendState == 1) {
                Dialog_invite di = new Dialog_invite(cont);
                di.show("重新发送此条消息?", new Runnable() {
                    @Override
                    public void run() {
                        FooterActionListenerImp.reUploadMsg(cont, mModel);
                    }
                });
            } else {
                Sys.msg("没有此条消息!");
            }

        } else {
            // Confirmed messages are handled in priority order: attachment menu, system-message
            // toast, then picture gallery. The gallery needs a non-null lve; it gets the whole
            // list plus this index so it opens on the tapped picture.
            MsgAttach msgAt = mModel.getAttach();
            if (msgAt != null) { //打开文件
                clickAttach(cont,msgAt,mModel);
            } else if (mModel.isSys()) {
                Sys.msg("团队亲,这是系统发言,没有详情界面哦");
            } else if(mModel.isPic() && lve != null) {
                ImageActivity.startList(cont, index, lve.getData());
            } else {
                // A message whose content parses to a location opens the map at its latitude and
                // longitude. Otherwise the detail screen opens with "msg_id", except for type 3
                // (URL), where the tap does nothing here.
                MapTxt mt = mModel.getContentMap();
                if (mt != null) { //打开地图
                    cont.startActivity(MapBaiduActivity.getIntent(cont, null, new LatLng(mt.latitude, mt.longitude), mModel));
                } else if (mModel.type != 3) {
                    Intent intent = new Intent();
                    intent.setClass(cont, MsgDetailActivity.class);
                    intent.putExtra("msg_id", mModel.getMsgId());
                    cont.startActivity(intent);
                }
            }
        }
    }



    public void showItem(final MsgList.MsgResult dat, final int index, final Context act, final View vi) {
        // The approval mark uses INVISIBLE rather than GONE, so the row layout keeps its space
        // either way.
        if(dat.approve == 1){
            imageViewApprove.setVisibility(View.VISIBLE);
        } else {
            imageViewApprove.setVisibility(View.INVISIBLE);
        }

        // Reset on every bind so that only rows taking the text branch below expose their
        // ChatTextView.
        chatText = null;
        if (this.imageViewLoad != null) {
            // Unsent message: sendState 1 shows the failure exclamation. Otherwise a non-text
            // message shows the loading animation, and pictures and attachments also show their
            // upload percentage, e.g. getPercent() 40 displays "40%".
            if (dat.msgId == null || dat.msgId.length() <= 0) {
                if (dat.sendState == 1) {
                    this.imageViewLoad.setVisibility(View.VISIBLE);
                    this.imageViewLoad.setBackgroundResource(R.drawable.exclamation_circle);
                } else if (!dat.isTxt()) {
                    this.imageViewLoad.setVisibility(View.VISIBLE);
                    this.imageViewLoad.setBackgroundResource(R.drawable.loading);
                    if (dat.isPic() || dat.isAttach()) {
                        textViewLoadPer.setVisibility(View.VISIBLE);
                        textViewLoadPer.setText(dat.getPercent() + "%");
                    }
                    // The cast fails if the background is not an animation; the exception is
                    // swallowed so the row still renders.
                    try {
                        AnimationDrawable ad = (AnimationDrawable) this.imageViewLoad.getBackground();
                        ad.start();
                    } catch (Exception e) {
                    }
                    // A picture that is still uploading returns here, leaving the stub, task link,
                    // avatar, time and content unbound until a later rebind.
                    if (dat.isPic()) {
                        return;
                    }
                }
            } else {
                // Once the server id exists, both progress views are removed from the layout.
                this.imageViewLoad.setVisibility(View.GONE);
                textViewLoadPer.setVisibility(View.GONE);
            }
        }

        // 根据消息类型进行对应消息数据的绑定
        int type = dat.getType();
        // Type 2 is voice, type 3 is URL and every other type is text. Making a ViewStub visible
        // inflates its layout, which the findViewById calls further down depend on.
        switch (type) {
            case 2://语音
                this.chat_soundview_stub.setVisibility(View.VISIBLE);
                break;
            case 3: //url
                this.chat_urlview_stub.setVisibility(View.VISIBLE);
                break;
            default:
                this.chat_textview_stub.setVisibility(View.VISIBLE);
                break;
        }

        // The cast assumes the task_linkview in the layout is a TaskLinkView; the task id is set
        // on every bind so recycled rows do not keep an old link.
        TaskLinkView link = (TaskLinkView) this.task_linkview;
        link.setTaskId(dat.taskid);

        // The sender is looked up only for other members. If BmpBuffer.setImg returns false, the
        // default team_tx avatar is used, and the name comes from the cache entry.
        String owner = dat.getSender();
        if (!Var.getUser().uid.equals(owner)) {
            MemberDataCache.getMemberById(owner, new Func1<MemberDataCache.MemberItem>() {
                @Override
                public void run(MemberDataCache.MemberItem res) {
                    if (!BmpBuffer.setImg(res.getPhotoPath(), Chat_item_content.this.user_photo, true, true)) {
                        Chat_item_content.this.user_photo.setImageResource(R.drawable.team_tx);
                    }
                    Chat_item_content.this.tv_name.setText(res.getName());
                }
            });
        }

        // getSmt is in seconds and is multiplied by 1000L for milliseconds, e.g. 1500 becomes 1
        // 500 000. A zero or negative time leaves the previous text in place.
        long time = dat.getSmt() * 1000L;
        if (time > 0) {
            TextView tvtime = this.tv_time;
            tvtime.setText(AppUtils.formatTimeStampString(act, time, true));
        }

        // Binds content in the view inflated from the stub, found by its inflated id within the
        // row view vi.
        switch (type) {
            case 2://语音
                if (this.chat_soundview_stub != null) {
                    this.chat_soundview_stub.setVisibility(View.VISIBLE);
                }
                ChatSoundView csv = (ChatSoundView) vi.findViewById(R.id.chatsoundview_id);
                csv.bindView(dat);
                break;
            case 3: //url
                if (this.chat_urlview_stub != null) {
                    this.chat_urlview_stub.setVisibility(View.VISIBLE);
                }
                ChatUrlView cul = (ChatUrlView) vi.findViewById(R.id.chaturlview_id);
                cul.bindView(dat.getContent(), dat);
                break;
            default:
                if (this.chat_textview_stub != null) {
                    this.chat_textview_stub.setVisibility(View.VISIBLE);
                }
                ChatTextView ctv = (ChatTextView) vi.findViewById(R.id.chattextview_id);
                this.chatText = ctv;
                ctv.bindView(dat);
                // A type 10 reminder gets white 13sp text on chatBackground[1]; all other text
                // messages get black 15sp text on chatBackground[0].
                if (type == 10) { //提醒消息
                    ctv.mTextContent.setTextColor(Color.WHITE);
                    ctv.mTextContent.setTextSize(13);
                    chat_content_continer.setBackgroundResource(chatBackground[1]);
                } else {
                    ctv.mTextContent.setTextColor(Color.BLACK);
                    ctv.mTextContent.setTextSize(15);
                    chat_content_continer.setBackgroundResource(chatBackground[0]);
                }
                break;
        }
    }

    /**
     * Builds the message list for lv. Row rendering, tap handling and the layout choice per sender
     * are all set up here.
     */
    public static ListViewEx<MsgList.MsgResult> newListViewEx(final Context act, final ListView lv) {
        final ListViewEx<MsgList.MsgResult> lve = new ListViewEx<MsgList.MsgResult>(act, lv,
                new ListViewEx.IListViewItem<MsgList.MsgResult>() {
                    @Override
                    public View run(ListViewEx<MsgList.MsgResult> lve, View vi, int index) {
                        final MsgList.MsgResult dat = lve.get(index);
                        // Rows whose sender equals the current uid use the right-aligned
                        // own-message layout; all others use the left-aligned layout. A passed-in
                        // view is reused only when its id matches the chosen layout, and otherwise
                        // a new view and holder are made.
                        if (dat.getSender().equals(Var.getUser().uid)) {
                            if (vi == null || vi.getId() != R.layout.chat_item_content_me) {//myself
                                vi = Sys.createView(act, R.layout.chat_item_content_me);
                                Chat_item_content cic = new Chat_item_content(vi);
                                // Own messages get right-side bubble drawables; the other-member
                                // branch below sets the left-side ones.
                                cic.chatBackground[0] = R.drawable.goutong_dhk_right;
                                cic.chatBackground[1] = R.drawable.goutong_xtfy_right;
                                vi.setTag(cic);
                            }
                        } else {
                            if (vi == null || vi.getId() != R.layout.chat_item_content) {
                                vi = Sys.createView(act, R.layout.chat_item_content);
                                Chat_item_content cic = new Chat_item_content(vi);
                                cic.chatBackground[0] = R.drawable.goutong_dhk_left;
                                cic.chatBackground[1] = R.drawable.goutong_xtfy_left;
                                vi.setTag(cic);
                            }
                        }

                        // Any Throwable from binding is logged and the view is still returned, so
                        // one bad message does not break the list.
                        try {
                            Chat_item_content ci = (Chat_item_content) vi.getTag();
                            ci.curMsg = dat;
                            ci.showItem(dat, index, act, vi);
                        } catch (Throwable e) {
                            Sys.logErr(e);
                        }
                        return vi;
                    }
                }
        );

        // 左单击 跳转
        lve.onItemClick = new ListViewEx.IListItem() {
            // Taps pass this list to click, so picture messages can open in the gallery at their
            // own index.
            @Override
            public void run(int index, View vi) throws Exception {
                Chat_item_content tag = (Chat_item_content) vi.getTag();
                final MsgList.MsgResult dat = lve.get(index);
                Chat_item_content.click(index,lve, act, dat);
            }
        };

        // 长按 不处理
        lve.onItemLongClick = new ListViewEx.IListItemBool() {
            // Returning false leaves the long press unconsumed.
            @Override
            public boolean run(int index, View vi) throws Exception {
                Chat_item_content tag = (Chat_item_content) vi.getTag();
                final MsgList.MsgResult dat = lve.get(index);
                return false;
            }
        };

        return lve;
    }
}
