/*
 * Connects a Msg_item_content holder to the six views of a message body. bind looks up each id
 * under source through ButterKnife's Finder, casts the view to its field's type and stores it, and
 * unbind clears the same six fields.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Msg_item_content$$ViewBinder<T extends Msg_item_content> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error quoting the description string when an id is absent, so
     * the root view handed in must contain all six views.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imageViewMap, "field 'imageViewMap'");
        target.imageViewMap = finder.castView(view, R.id.imageViewMap, "field 'imageViewMap'");
        view = finder.findRequiredView(source, R.id.imageViewYun, "field 'imageViewYun'");
        target.imageViewYun = finder.castView(view, R.id.imageViewYun, "field 'imageViewYun'");
        view = finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
        target.tv_text = finder.castView(view, R.id.tv_text, "field 'tv_text'");
        view = finder.findRequiredView(source, R.id.ll_sound, "field 'll_sound'");
        target.ll_sound = finder.castView(view, R.id.ll_sound, "field 'll_sound'");
        view = finder.findRequiredView(source, R.id.ib_sound, "field 'ib_sound'");
        target.ib_sound = finder.castView(view, R.id.ib_sound, "field 'ib_sound'");
        view = finder.findRequiredView(source, R.id.tv_duration, "field 'tv_duration'");
        target.tv_duration = finder.castView(view, R.id.tv_duration, "field 'tv_duration'");
    }

    /**
     * After this runs, the holder no longer refers to any of the bound views.
     */
    @Override public void unbind(T target) {
        target.imageViewMap = null;
        target.imageViewYun = null;
        target.tv_text = null;
        target.ll_sound = null;
        target.ib_sound = null;
        target.tv_duration = null;
    }
}
