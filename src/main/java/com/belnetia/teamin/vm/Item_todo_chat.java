package com.belnetia.teamin.vm;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.belnetia.model.MapTxt;
import com.belnetia.model.MsgAttach;
import com.belnetia.model.MsgList;
import com.belnetia.model.MsgPic;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.json.bean.MsgUrlData;
import com.belnetia.teamin.utils.AppUtils;

import java.util.Calendar;

public class Item_todo_chat {
	Context mContext;
    @XMLid(R.id.tv_chat_name)
    TextView tv_chat_name = null;
    @XMLid(R.id.tv_chat_content)
    TextView tv_chat_content = null;
    @XMLid(R.id.tv_chat_time)
    TextView tv_chat_time = null;
    @XMLid(R.id.imageViewPlay)
    ImageView imageViewPlay;
    @XMLid(R.id.image_cloud)
    ImageView image_cloud;
    /**
     * The steps run in a fixed order, and later steps overwrite earlier ones. A sound message gets
     * its content set again with trailing spaces. A picture message ends with a fixed label as its
     * content and the image icon shown, whatever the url check decided.
     */
    public void showItem(MsgList.MsgResult dat,int index,Context act) {
    	mContext = act;
        // smt holds seconds, and the long literal keeps the multiply in long arithmetic, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms without wrapping.
        long time = dat.smt * 1000L;
        MemberDataCache.MemberItem m = MemberDataCache.getInstence(act).getMemberById(dat.sender);
        MsgUrlData url = dat.getContentUrl();
        if (url != null) {
            this.image_cloud.setVisibility(View.VISIBLE);
            url.setImage2(this.image_cloud);
        } else {
            this.image_cloud.setVisibility(View.GONE);
        }


        // The name is shown only when the sender is found in the member cache.
        if(m!=null)
        	tv_chat_name.setText(m.getName()+":");
        else
        	tv_chat_name.setText("");
        MapTxt mt = dat.getContentMap();
        MsgAttach att = dat.getAttach();
        // Map, attachment and system messages show their content text through HTML formatting.
        // Plain messages are built from the raw content and type instead.
        if(mt != null || att != null || dat.isSys() == true)
        {
        	tv_chat_content.setText(Html.fromHtml(Var.getBlueNewTodo(dat.getContentText())));
        }
        else
        {
        	AppUtils.setTextSpan(mContext, tv_chat_content, AppUtils.getMsgContent(dat.content, dat.type));
        }
        
        Calendar can = Calendar.getInstance();
        can.setTimeInMillis(time);
        tv_chat_time.setText(Sys.calendarToString(can, "-",false));
        
        if(dat.isSound())
        {
        	AppUtils.setTextSpan(mContext, tv_chat_content, AppUtils.getMsgContent(dat.content, dat.type) + "    ");
        	imageViewPlay.setVisibility(View.VISIBLE);
        }
        else
        {
        	imageViewPlay.setVisibility(View.GONE);
        }
        
        MsgPic mp = dat.getContentPic();
        if (mp != null ) {
        	tv_chat_content.setText("图片");
            image_cloud.setVisibility(View.VISIBLE);
            image_cloud.setImageResource(R.drawable.memo_icon_img);
		}
       
    }
    public static ListViewEx<MsgList.MsgResult> newListViewEx(final Context act,LinearLayout lv)
    {
    	  final ListViewEx<MsgList.MsgResult> lve = new ListViewEx<>(act, lv, new ListViewEx.IListViewItem<MsgList.MsgResult>() {
              @Override
              public View run(ListViewEx<MsgList.MsgResult> lve, View vi, int i) throws Exception {
      			// A null view means there is nothing to recycle, so a new row is inflated, and its
      			// holder is built once and kept as the tag.
      			if (vi == null)
      			{
      				vi = Sys.createView(act,R.layout.item_todo_chat);
      				vi.setTag(new Item_todo_chat(vi));
      			}
      			// An error while filling one row is logged rather than thrown, so the row's view
      			// is still returned.
      			try {
      				Item_todo_chat im = (Item_todo_chat) vi.getTag();
      				im.showItem((lve.get(i)),i,act);
      			} catch (Throwable e) {
      				Sys.logErr(e);
      			}
                  return vi;
              }
          });
    	lve.onItemClick = new ListViewEx.IListItem()
        {
            @Override
            public void run(int i, View vi) throws Exception {
            	Item_todo_chat m = (Item_todo_chat)vi.getTag();
            	MsgList.MsgResult dat = lve.get(i);
            	Msg_item_content.itemClick(dat,act,m.imageViewPlay);
            	
            }
        };
    	lve.onItemLongClick = new ListViewEx.IListItemBool()
    	{

				@Override
				public boolean run(int i, View vi) throws Exception {
					Item_todo_chat tag = (Item_todo_chat)vi.getTag();
					MsgList.MsgResult result = lve.get(i);
					
					// Returns false for every row.
					return false;
				}
    		
    	};
    	return lve;
    }
	/**
	 * Sys.initView receives this holder and the row view, and the annotated view fields that
	 * showItem uses must be set by then.
	 */
	public Item_todo_chat(View vi) {
		Sys.initView(this, vi);
	}	
}
