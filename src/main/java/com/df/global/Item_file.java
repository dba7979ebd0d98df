/*
 * View holder for one row of a file list. It creates or reuses the row view and binds its widgets
 * with ButterKnife. showItem fills in the name, the size, a type icon, and a check box whose state
 * reflects whether the file's absolute path is in the selection map. newListViewEx connects
 * holders to a ListViewEx of File and gets them back from recycled rows through the view tag.
 * toList orders an array with directories first.
 */
package com.df.global;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belnetia.teamin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Item_file
{
	@Bind(R.id.imageIcon)
	ImageView imageIcon=null;
	@Bind(R.id.textName)
	TextView textName=null;;
	@Bind(R.id.textSize)
	TextView textSize=null;;
	@Bind(R.id.checkBoxFile)
	CheckBox checkBoxFile=null;
	
	
	View mViewItem_file=null;
	Context mCont=null;
	
	/**
	 * Pass a null vi to inflate a fresh row; binding runs after mViewItem_file is set because
	 * getView supplies the root.
	 */
	public Item_file(Context cont, View vi) 
	{
		if( vi==null ){
			mViewItem_file = Sys.createView(cont, R.layout.item_file);
		}else mViewItem_file=vi;
		mCont = cont;
		
		//ButterKnife
		ButterKnife.bind(this,getView());
		initView(getView());
	}
	
	public View getView(){ 
		return mViewItem_file;
	}
	
	public Context getContext(){return mCont;}
	
	/**
	 * Storing the holder as the view's tag lets the list adapter recover it from a recycled row.
	 */
	public View setTag()
	{
		getView().setTag(this);
		return getView();
	}
	
	public void showItem(File dat,int index, HashMap<String, File> selectFile) {
		textName.setText( Path.getFileName(dat) );
		final String ts=Path.getFileSize(dat);
		// The size line is hidden when Path returns an empty size.
		if(Sys.isEmpty(ts)){
			textSize.setVisibility(View.GONE);
		}else{
			textSize.setVisibility(View.VISIBLE);
			textSize.setText(ts);
		}
		final String tag=UUID.randomUUID().toString();
		imageIcon.setTag(tag);
		// Directories get no check box, so only files can appear selected.
		if( dat.isDirectory() ){
			imageIcon.setImageResource(R.drawable.file_folder);
			checkBoxFile.setVisibility(View.GONE);
		}else {
			String suff=Path.getSuffix( dat.getName() );
			if( Path.suffixIsPic(suff) ){
				imageIcon.setImageResource(R.drawable.file_picture);
			}else if(Path.suffixIsSound(suff) ){
				imageIcon.setImageResource(R.drawable.file_sound);
			}else imageIcon.setImageResource(R.drawable.file_text);
			checkBoxFile.setVisibility(View.VISIBLE);
		}
		
		// The checked state is always set explicitly, because a recycled row may still show a
		// previous file's state.
		if(selectFile.get( dat.getAbsolutePath() )!=null ){
			checkBoxFile.setChecked(true);
		}else checkBoxFile.setChecked(false);
		
	}
	
	void initView(View vi){
		
	}

	
	public static ListViewEx<File> newListViewEx(final Context act,ListView lv,final TextView menu,final HashMap<String, File> selectFile)
	{
		final ListViewEx<File> lve=new ListViewEx<File>(act, lv,new ListViewEx.IListViewItem<File>() {
			@Override
			public View run(ListViewEx<File> lvEx, View vi, int index) throws Exception {
				// Only new rows are built; a recycled row already carries its holder in its tag.
				if (vi == null)vi = new Item_file(act, vi).setTag();
				try {
					Item_file m = (Item_file) vi.getTag();
					File dat = lvEx.get(index);
					m.showItem(dat,index,selectFile);
				} catch (Throwable e) {Sys.logErr(e);}
				return vi;
			}
		});
		
		lve.onItemLongClick=new ListViewEx.IListItemBool(){
			@Override
			public boolean run(int index, View v) throws Exception {
				Item_file tag=(Item_file)v.getTag();
				File file = lve.get(index);
				
				return false;
			}
		};
		return lve;
	}
	
	/**
	 * Example: [b.txt, dirA, a.txt, dirB] becomes [dirA, dirB, b.txt, a.txt], keeping the input
	 * order within each group; entries that are neither a directory nor a file are dropped.
	 */
	public static ArrayList<File> toList(File[] fs){
		ArrayList<File> al=new ArrayList<File>();
		for(File f:fs){
			if( f.isDirectory() )al.add(f);
		}
		for(File f:fs){
			if( f.isFile() )	al.add(f);	
		}
		return al;
		
	}
}
