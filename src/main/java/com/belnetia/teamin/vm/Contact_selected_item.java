/*
 * Holder and adapter factory for a list of selectable contacts. newListViewEx builds the row
 * adapter, which inflates contact_selected_item only when no recycled view is passed in and stores
 * a new holder in that view's tag. On every bind the adapter fetches the member at the row index
 * and passes it to the holder's showItem. Field lookup happens in the constructor through
 * Sys.initView, so showItem only works on a holder built from an inflated row.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.belnetia.model.MemberListResult;
import com.belnetia.teamin.R;

public class Contact_selected_item{


	/**
	 * Fills the row from the member's full name and telephone; index and act are accepted but not
	 * read.
	 */
	public void showItem(MemberListResult.Member dat,int index, Context act)
	{
		String name = dat.getAllName();
		String tel = dat.getTel();

		contact_name.setText(name);
		contact_tel.setText(tel);
	}


	public static ListViewEx<MemberListResult.Member> newListViewEx(final Context act,ListView lv)
	{
		final ListViewEx<MemberListResult.Member> lve=new ListViewEx<MemberListResult.Member>(act,lv, new ListViewEx.IListViewItem<MemberListResult.Member>() {			
			@Override
			public View run(ListViewEx<MemberListResult.Member> lve, View vi,int index) {
				// A null view means there is no recycled row to reuse, so one is inflated and
				// given its holder. A reused view keeps the holder it got when it was first
				// created.
				if(vi==null){
					vi=Sys.createView(R.layout.contact_selected_item);
					vi.setTag(new Contact_selected_item(vi)); 
				}
				// If binding one row fails, the error is logged and the view is still returned to
				// the caller.
				try {
					((Contact_selected_item)vi.getTag()).showItem(lve.get(index),index, act);
				} catch (Throwable e) {
					Sys.logErr(e);
				}
				return vi;
			}
		});

		lve.onItemClick=new ListViewEx.IListItem() {
			@Override
			public void run(int index, View vi) throws Exception {
				Contact_selected_item tag=(Contact_selected_item)vi.getTag();
				MemberListResult.Member member=lve.get(index);


			}
		};

		lve.onItemLongClick=new ListViewEx.IListItemBool() {
			@Override
			public boolean run(int index, View vi) throws Exception {
				Contact_selected_item tag=(Contact_selected_item)vi.getTag();
				MemberListResult.Member member=lve.get(index);

				// Returning false reports the long press as not consumed.
				return false;
			}
		};

		return lve;
	}



	@XMLid(R.id.contact_layout)
	RelativeLayout contact_layout=null;
	@XMLid(R.id.contact_checkbox)
	CheckBox contact_checkbox=null;
	@XMLid(R.id.contact_tel)
	TextView contact_tel=null;
	@XMLid(R.id.contact_name)
	TextView contact_name=null;


	public Contact_selected_item(View vi)
	{
		Sys.initView(this,vi);
	}




}
