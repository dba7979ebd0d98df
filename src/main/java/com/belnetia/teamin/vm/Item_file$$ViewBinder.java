/*
 * ButterKnife binder that fills Item_file's four view fields from a row layout and clears them
 * again. bind must complete before showItem runs, because showItem dereferences all four fields.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

/**
 * 绑定 Item_file 的视图.
 *
 * @param <T> Item_file
 */
public class Item_file$$ViewBinder<T extends Item_file> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each field is looked up by resource id as a required view and then cast to the field's
        // type. The quoted text names the field in the finder's failure message.
        view = finder.findRequiredView(source, R.id.iat_recognize, "field 'imageIcon'");
        target.imageIcon = finder.castView(view, R.id.iat_recognize, "field 'imageIcon'");

        view = finder.findRequiredView(source, R.id.iat_stop, "field 'textName'");
        target.textName = finder.castView(view, R.id.iat_stop, "field 'textName'");

        view = finder.findRequiredView(source, R.id.iat_cancel, "field 'textSize'");
        target.textSize = finder.castView(view, R.id.iat_cancel, "field 'textSize'");

        view = finder.findRequiredView(source, R.id.imageIcon, "field 'checkBoxFile'");
        target.checkBoxFile = finder.castView(view, R.id.imageIcon, "field 'checkBoxFile'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the item's references to the views.
        target.imageIcon = null;
        target.textName = null;
        target.textSize = null;
        target.checkBoxFile = null;
    }
}
