/*
 * Screen for browsing storage and picking files: it starts at the disk list from Path.getDiskList,
 * opening a folder appends its name to the path in textViewMenu and lists its entries, and tapping
 * a file toggles it in selectFile. The back key walks that path up a level. OK closes the screen
 * and passes the selection to the callback set through getIntent. Views are bound by ButterKnife
 * in onCreate before init runs.
 */
package com.df.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belnetia.teamin.R;

import java.io.File;
import java.util.HashMap;

public class FileSelectActivity extends SysActivity {

	@Bind(R.id.textViewRight)
	TextView textViewRight;
	@Bind(R.id.textViewTitl)
	TextView textViewTitl;
	@Bind(R.id.imageBack)
	ImageView imageBack;
	@Bind(R.id.textViewOK)
	TextView textViewOK;
	@Bind(R.id.listViewFile)
	ListView listViewFile;
	@Bind(R.id.textViewMenu)
	TextView textViewMenu;
	ListViewEx<File> lv;
	
	/**
	 * Selected files keyed by absolute path, so tapping the same file twice removes it.
	 */
	HashMap<String, File> selectFile = new HashMap<>();
	Func1<HashMap<String, File>> mSelectRes;
	
	/**
	 * When false, each file tap clears earlier picks first, so at most one file stays selected.
	 */
	boolean mMultSelect = true;
	@Override
	protected void initView() {
		lv = Item_file.newListViewEx( this,listViewFile ,textViewMenu, selectFile);
		
		textViewRight.setText("取消");
		textViewRight.setVisibility(View.INVISIBLE);
		textViewRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCancelSelect();
			}
		});
		Sys.setOnClick(textViewOK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onOK();
				
			}
		});
		lv.onItemClick  = new ListViewEx.IListItem() {
			
			@Override
			public void run(int position, View v) throws Exception {
				Item_file tag = (Item_file) v.getTag();
				File dat = lv.get(position);
				
				// A folder opens in place: its name extends the path label and the list is
				// replaced by its entries.
				if( dat.isDirectory()){
					textViewMenu.append(dat.getName()+"/");
					lv.clear();
					lv.add(Item_file.toList(dat.listFiles()));
				}else{
					if(!mMultSelect )
						selectFile.clear();
					if(selectFile.get(dat.getAbsolutePath()) == null ){
						selectFile.put(dat.getAbsolutePath(), dat);
					}else{
						selectFile.remove(dat.getAbsolutePath());
					}
					// While anything is selected the title shows the count and the cancel button
					// appears; an empty selection restores the plain title.
					if(selectFile.size()>0){
						textViewTitl.setText("已选中 "+selectFile.size()+" 个文件");
						textViewRight.setVisibility(View.VISIBLE);
					}else{
						initTitle();
					}
					lv.update();
				}
			}
		};
		

		imageBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		lv.add( Path.getDiskList() );
	}
	private void onOK() {
		if(selectFile.size()<1){
			Sys.msg("请选择文件");
		}else{
			finish();
			if(mSelectRes!=null){
				try {
					mSelectRes.run(selectFile);
				} catch (Exception e) {
					Sys.logErr(e);
				}
			}
		}
	}
	void initTitle() {
		textViewTitl.setText("文件选择");
		textViewRight.setVisibility(View.INVISIBLE);
	}
	private void onCancelSelect() {
		initTitle();
		selectFile.clear();
		lv.update();		
	}
	private void onBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		String menu = textViewMenu.getText().toString();
		// At the root the back key leaves the screen as usual.
		if(menu.equals("/")){
			super.onBackPressed();
		}else{
		try {
				// Cuts the last path segment: "/sdcard/DCIM/" searches for a slash from index 11,
				// finds index 7 and keeps "/sdcard/"; "/sdcard/" becomes "/", which reloads the
				// disk list.
				menu = menu.substring(0, menu.lastIndexOf("/", menu.length()-2)+1);
				textViewMenu.setText(menu);
				if(menu.equals("/") ){
					lv.clear();
					lv.add( Path.getDiskList() );
				}else{
					File fi = new File("/mnt/"+menu);
					lv.clear();
					lv.add(Item_file.toList(fi.listFiles()));
				}
			} catch (Exception e) {
				Sys.logErr(e);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Sys.isKilled(this))
			return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_select);
		ButterKnife.bind(this);
		
		init();
	}

	/**
	 * The flags are not put as extras but in a Func1 registered with Sys.addIntentPara, which sets
	 * mMultSelect and mSelectRes on the activity instance.
	 */
	public static Intent getIntent(Context cont, final boolean multSelect, final Func1<HashMap<String, File>> selectRes) {
		Intent inte = new Intent(cont, FileSelectActivity.class);
		Sys.addIntentPara(inte, new Func1<FileSelectActivity>() {
			@Override
			public void run(FileSelectActivity act) {
				act.mMultSelect = multSelect;
				act.mSelectRes = selectRes;
			}
		} );
		return inte;
	}
}
