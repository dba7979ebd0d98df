/*
 * Builds and fills the rows of a file-manager list. newListViewEx wires a ListViewEx whose row
 * factory, bindItemView, creates an Item_file when a row view is missing and keeps it as the
 * view's tag. It then calls showItem to show the name, size, type icon and checked state. The
 * shared selectFile map, keyed by absolute path, decides which rows show as checked.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.ListViewEx;
import com.df.global.Path;
import com.df.global.Sys;
import com.belnetia.teamin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Item_file {

    /*------------------------------- view ----------------------------*/
    @Bind(R.id.iat_recognize)
    ImageView imageIcon = null;
    @Bind(R.id.iat_stop)
    TextView textName = null;
    @Bind(R.id.iat_cancel)
    TextView textSize = null;
    @Bind(R.id.imageIcon)
    CheckBox checkBoxFile = null;

    View mViewItem_file = null;

    public View getView() {
        return mViewItem_file;
    }

    Context mCont = null;

    public Context getContext() {
        return mCont;
    }

    /**
     * A null view makes the constructor inflate one from R.layout.item_file; otherwise it reuses
     * the given view. Binding must follow, because the view fields stay null until ButterKnife
     * fills them.
     */
    public Item_file(Context cont, View vi) {
        if (vi == null) {
            mViewItem_file = Sys.createView(cont, R.layout.item_file);
        } else {
            mViewItem_file = vi;
        }
        mCont = cont;

        ButterKnife.bind(this, getView());
        initView(getView());
    }

    /**
     * Stores this object as the row view's tag, so bindItemView can get it back from a reused
     * view.
     */
    public View setTag() {
        getView().setTag(this);
        return getView();
    }

    public void showItem(File dat, int index, HashMap<String, File> selectFile) {
        textName.setText(Path.getFileName(dat));
        String ts = Path.getFileSize(dat);
        if (Sys.isEmpty(ts))
            textSize.setVisibility(View.GONE);
        else {
            textSize.setVisibility(View.VISIBLE);
            textSize.setText(ts);
        }

        // A new random tag per bind lets ItemFileIconUpdate tell whether its bitmap still belongs
        // to this row.
        String tag = UUID.randomUUID().toString();
        imageIcon.setTag(tag);

        if (dat.isDirectory()) {
            imageIcon.setImageResource(R.drawable.corner_button_top);
            checkBoxFile.setVisibility(View.GONE);
        } else {
            String suff = Path.getSuffix(dat.getName());
            if (Path.suffixIsPic(suff))
                imageIcon.setImageResource(R.drawable.default_ptr_flip);
            else if (Path.suffixIsSound(suff))
                imageIcon.setImageResource(R.drawable.default_ptr_rotate);
            else
                imageIcon.setImageResource(R.drawable.example_picture);
            checkBoxFile.setVisibility(View.VISIBLE);
        }
        // The checkbox is checked only when the absolute path is a key with a non-null value in
        // selectFile.
        if (selectFile.get(dat.getAbsolutePath()) != null)
            checkBoxFile.setChecked(true);
        else
            checkBoxFile.setChecked(false);

    }

    void initView(View vi) {
    }

    /**
     * 文件夹在前, 文件在后.
     */
    public static ArrayList<File> toList(File[] fs) {
        // Two passes keep each group in input order. For example, [a.txt, dir1, b.jpg, dir2]
        // becomes [dir1, dir2, a.txt, b.jpg]. Entries that are neither a directory nor a file are
        // dropped.
        ArrayList<File> al = new ArrayList<File>();
        for (File f : fs) {
            if (f.isDirectory())
                al.add(f);
        }
        for (File f : fs) {
            if (f.isFile())
                al.add(f);
        }
        return al;
    }

    /**
     * 文件管理器.
     */
    public static ListViewEx<File> newListViewEx(final Context act, final ListView lv, TextView menu,
                                                 final HashMap<String, File> selectFile) {
        final ListViewEx<File> lve = new ListViewEx<File>(act, lv,
                (ex, vi, index) -> bindItemView(act, selectFile, ex, vi, index));
        lve.onItemLongClick = (i, view) -> handleItemLongClick(lve, i, view);
        return lve;
    }

    static View bindItemView(Context context, HashMap map, ListViewEx lvEx, View vi, int index) {
        // Only a null view gets a new Item_file; a reused view must already carry one as its tag
        // from setTag.
        if (vi == null) {
            vi = new Item_file(context, vi).setTag();
        }
        // Any error while filling the row is logged, and the view is still returned.
        try {
            Item_file m = ((Item_file) vi.getTag());
            File dat = (File) lvEx.get(index);
            m.showItem(dat, index, map);
        } catch (Throwable e) {
            Sys.logErr(e);
        }
        return vi;
    }

    static boolean handleItemLongClick(final ListViewEx ex, final int i, View vi) {
        Item_file tag = (Item_file) vi.getTag();
        File file = (File) ex.get(i);
        return false;
    }

}
