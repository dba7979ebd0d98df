/*
 * Connects a Memo_item holder to the views of one memo row. bind looks up each of ten ids under
 * the given source through ButterKnife's Finder and stores the view in the matching
 * package-private field, and unbind clears the same ten fields. bind has to run before the holder
 * touches any of these fields, since they start out null.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Memo_item$$ViewBinder<T extends Memo_item> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error that quotes the description string when an id is
     * absent, so a layout missing any of these ten views cannot be bound; castView converts each
     * view to the declared type of its field.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.RelativeLayout1, "field 'RelativeLayout1'");
        target.RelativeLayout1 = finder.castView(view, R.id.RelativeLayout1, "field 'RelativeLayout1'");
        view = finder.findRequiredView(source, R.id.iv_icon, "field 'iv_icon'");
        target.iv_icon = finder.castView(view, R.id.iv_icon, "field 'iv_icon'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
        target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
        // includeMsgItem is a plain View field, so it is stored without castView; Memo_item later
        // hands it to Msg_item_content as that holder's root view.
        view = finder.findRequiredView(source, R.id.includeMsgItem, "field 'includeMsgItem'");
        target.includeMsgItem = view;
        view = finder.findRequiredView(source, R.id.ll_sound_delete, "field 'll_sound_delete'");
        target.ll_sound_delete = finder.castView(view, R.id.ll_sound_delete, "field 'll_sound_delete'");
        view = finder.findRequiredView(source, R.id.tv_delete, "field 'tv_delete'");
        target.tv_delete = finder.castView(view, R.id.tv_delete, "field 'tv_delete'");
        view = finder.findRequiredView(source, R.id.ll_sound_cancel, "field 'll_sound_cancel'");
        target.ll_sound_cancel = finder.castView(view, R.id.ll_sound_cancel, "field 'll_sound_cancel'");
        view = finder.findRequiredView(source, R.id.tv_recover, "field 'tv_recover'");
        target.tv_recover = finder.castView(view, R.id.tv_recover, "field 'tv_recover'");
        view = finder.findRequiredView(source, R.id.new_red_flag, "field 'new_red_flag'");
        target.new_red_flag = finder.castView(view, R.id.new_red_flag, "field 'new_red_flag'");
    }

    /**
     * Sets every bound field back to null, so the holder no longer refers to any view of the row.
     */
    @Override public void unbind(T target) {
        target.RelativeLayout1 = null;
        target.iv_icon = null;
        target.tv_name = null;
        target.tv_time = null;
        target.includeMsgItem = null;
        target.ll_sound_delete = null;
        target.tv_delete = null;
        target.ll_sound_cancel = null;
        target.tv_recover = null;
        target.new_red_flag = null;
    }
}
