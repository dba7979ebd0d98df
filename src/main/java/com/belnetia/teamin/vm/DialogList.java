/*
 * Wraps an AlertDialog.Builder to show a titled list of choices. addItem appends names and
 * handlers in pairs, so a row's position in itemList matches its handler's position in itemClick,
 * and show(String) turns those pairs into rows. The second show takes an array and a single
 * callback instead. Both show methods forward a cancel to the shared onCancel field, if it is set.
 */
package com.belnetia.teamin.vm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.df.global.Func;
import com.df.global.Func1;
import com.df.global.Sys;

import java.util.ArrayList;

//class dialog wrapper of list
public class DialogList { 

	AlertDialog.Builder mBui; //dailog builder
	Context mCont;//context
	 
	public DialogList(Context cont)
	{
		mBui = new AlertDialog.Builder(cont);
		mCont = cont;
	}

	//add item
	ArrayList<String> itemList = new ArrayList<String>();
	/**
	 * Parallel to itemList: the handler at index i runs for the row at index i.
	 */
	ArrayList<Func1<Integer>> itemClick = new ArrayList<Func1<Integer>>();
	public void addItem(String name, Func1<Integer> click){
		itemList.add(name);
		itemClick.add(click);
	}
	/**
	 * Optional. It is read when the cancel happens, so it can be assigned after show.
	 */
	public Func onCancel=null;

	//show dialog
	public void show(String title){
		mBui.setTitle(title)
		.setItems(Sys.listToArr(itemList), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position and is used both to pick the handler and as
				// its argument; tapping the third row runs itemClick.get(2).run(2).
				itemClick.get(which).run(which);
			}
		});

		mBui.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(onCancel!=null)onCancel.run();
			}        });

		mBui.create().show();
	}

	//show dialog
	public void show(String title,String[] items,final Func1<Integer> onSelect){
		mBui.setTitle(title)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(onSelect!=null)onSelect.run(which);
			}
		});
		mBui.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(onCancel!=null)onCancel.run();
			}        });

		mBui.create().show();
	}

}
