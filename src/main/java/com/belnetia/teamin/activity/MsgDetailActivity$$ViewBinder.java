/*
 * Copies each view found in the source by resource id into the matching field of a
 * MsgDetailActivity, and clears those fields again. bind looks up every id with ButterKnife's
 * findRequiredView, which throws when the id is absent, then casts the view to the field's
 * declared type. The quoted field description goes into any error message from either step. unbind
 * sets the same eighteen fields to null, so the target holds no views after unbinding.
 */
package com.belnetia.teamin.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

/**
 * Generic over the activity type so that a subclass of MsgDetailActivity can be bound with the
 * same code.
 */
public class MsgDetailActivity$$ViewBinder<T extends com.belnetia.teamin.activity.MsgDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup. Fields are filled in order, so a missing or wrongly
   * typed view aborts binding and leaves every later field unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_back, "field 'iconBack'");
    target.iconBack = finder.<ImageButton>castView(view, R.id.icon_back, "field 'iconBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.ib_listl, "field 'ibListl'");
    target.ibListl = finder.<ImageButton>castView(view, R.id.ib_listl, "field 'ibListl'");
    view = finder.findRequiredView(source, R.id.textRight, "field 'textRight'");
    target.textRight = finder.<TextView>castView(view, R.id.textRight, "field 'textRight'");
    // The two ViewStub fields hold the stubs themselves, not their content. Once the activity
    // makes a stub visible, the stub inflates and replaces itself in the layout.
    view = finder.findRequiredView(source, R.id.viewstub_chat_item_me, "field 'viewstubChatItemMe'");
    target.viewstubChatItemMe = finder.<ViewStub>castView(view, R.id.viewstub_chat_item_me, "field 'viewstubChatItemMe'");
    view = finder.findRequiredView(source, R.id.viewstub_chat_item, "field 'viewstubChatItem'");
    target.viewstubChatItem = finder.<ViewStub>castView(view, R.id.viewstub_chat_item, "field 'viewstubChatItem'");
    view = finder.findRequiredView(source, R.id.msg_container, "field 'msgContainer'");
    target.msgContainer = finder.<LinearLayout>castView(view, R.id.msg_container, "field 'msgContainer'");
    view = finder.findRequiredView(source, R.id.icon_task, "field 'iconTask'");
    target.iconTask = finder.<ImageView>castView(view, R.id.icon_task, "field 'iconTask'");
    view = finder.findRequiredView(source, R.id.text_task, "field 'textTask'");
    target.textTask = finder.<TextView>castView(view, R.id.text_task, "field 'textTask'");
    view = finder.findRequiredView(source, R.id.ll_task_todo, "field 'llTaskTodo'");
    target.llTaskTodo = finder.<LinearLayout>castView(view, R.id.ll_task_todo, "field 'llTaskTodo'");
    view = finder.findRequiredView(source, R.id.icon_memo, "field 'iconMemo'");
    target.iconMemo = finder.<ImageView>castView(view, R.id.icon_memo, "field 'iconMemo'");
    view = finder.findRequiredView(source, R.id.text_memo, "field 'textMemo'");
    target.textMemo = finder.<TextView>castView(view, R.id.text_memo, "field 'textMemo'");
    view = finder.findRequiredView(source, R.id.ll_memo_todo, "field 'llMemoTodo'");
    target.llMemoTodo = finder.<LinearLayout>castView(view, R.id.ll_memo_todo, "field 'llMemoTodo'");
    view = finder.findRequiredView(source, R.id.iv_sound_icon, "field 'ivSoundIcon'");
    target.ivSoundIcon = finder.<ImageView>castView(view, R.id.iv_sound_icon, "field 'ivSoundIcon'");
    view = finder.findRequiredView(source, R.id.ll_imageview, "field 'llImageview'");
    target.llImageview = finder.<LinearLayout>castView(view, R.id.ll_imageview, "field 'llImageview'");
    view = finder.findRequiredView(source, R.id.window_layout, "field 'windowLayout'");
    target.windowLayout = finder.<LinearLayout>castView(view, R.id.window_layout, "field 'windowLayout'");
    view = finder.findRequiredView(source, R.id.viewAddApprove, "field 'viewAddApprove'");
    target.viewAddApprove = finder.<LinearLayout>castView(view, R.id.viewAddApprove, "field 'viewAddApprove'");
    view = finder.findRequiredView(source, R.id.textViewApprove, "field 'textViewApprove'");
    target.textViewApprove = finder.<TextView>castView(view, R.id.textViewApprove, "field 'textViewApprove'");
  }

  /**
   * Touches only the target's fields, not the views. Call it only after bind, on the same target.
   */
  @Override public void unbind(T target) {
    target.iconBack = null;
    target.title = null;
    target.ibListl = null;
    target.textRight = null;
    target.viewstubChatItemMe = null;
    target.viewstubChatItem = null;
    target.msgContainer = null;
    target.iconTask = null;
    target.textTask = null;
    target.llTaskTodo = null;
    target.iconMemo = null;
    target.textMemo = null;
    target.llMemoTodo = null;
    target.ivSoundIcon = null;
    target.llImageview = null;
    target.windowLayout = null;
    target.viewAddApprove = null;
    target.textViewApprove = null;
  }
}
