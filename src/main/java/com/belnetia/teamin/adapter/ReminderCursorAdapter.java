/*
 * Adapts memo rows from a cursor into two row kinds: content type 2 gets the sound layout, types 0
 * and 10 the text layout, and each row binds itself through MemoSoundView or MemoTextView. The row
 * kind is found by moving the adapter's cursor to the row and reading the "type" column. newView
 * and bindView both use it, which keeps the inflated layout and the cast in step. clickText and
 * clickSound toggle the cancel and delete rows of a tapped item.
 */
package com.belnetia.teamin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.teamin.R;
import com.belnetia.teamin.view.MemoSoundView;
import com.belnetia.teamin.view.MemoTextView;

public class ReminderCursorAdapter extends CursorAdapter {

	/**
	 * Column order must match the INDEX_ constants: "bt" is read as INDEX_CONTENT (2) and "type"
	 * as INDEX_CONTENT_TYPE (7).
	 */
	public static final String[] PROJECTION = new String[] {
			"_id", 
			"cls_id",
			"bt",
			"msg_id",
			"group_id",
			"local_time",
			"own", 
			"type",
			"cancel",
			"unread",
	        "smt"};

	public final static int INDEX_ID = 0;
	public final static int INDEX_CLS_ID = 1;
	public final static int INDEX_CONTENT = 2;
	public final static int INDEX_MSG_ID = 3;
	public final static int INDEX_GROUP_ID = 4;
	public final static int INDEX_LOCAL_TIME = 5;
	public final static int INDEX_OWNER = 6;
	public final static int INDEX_CONTENT_TYPE = 7;
	public final static int INDEX_CANCEL = 8;
	public static final int INDEX_UNREAD = 9;
	public static final int INDEX_SMT = 10;
	
	private static final int ITEM_TYPE_SOUND = 0;
    private static final int ITEM_TYPE_TEXT = 1;
    private static final int COUNT= 2;
	
	private final LayoutInflater mInflater;
    private LinearLayout text_cancel;
    private LinearLayout text_delete;
    private LinearLayout sound_cancel;
    private LinearLayout sound_delete;
    private TextView textContent;
    private TextView deleteText;
    private TextView soundContent;
    private TextView memoDeleteText;
    private TextView memoDeleteSound;
    private TextView deleteSound;
    private Context mContext;
	
	public ReminderCursorAdapter(Context context, Cursor c) {
		// The third argument turns on auto-requery for the adapter's cursor.
		super(context, c, true);
		mContext = context;
	    mInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		// The cursor is already on this row here, so moving it to its own position leaves it
		// unchanged.
		int type = getItemViewType(cursor.getPosition());
        switch (type) {
            case ITEM_TYPE_SOUND:
                view = mInflater.inflate(R.layout.memo_item_sound, null);
                break;
            case ITEM_TYPE_TEXT:
                view = mInflater.inflate(R.layout.memo_item_text, null);
                break;
        }
        
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int type = getItemViewType(cursor.getPosition());
        switch (type) {
            case ITEM_TYPE_SOUND:
                // The cast relies on the memo_item_sound root being a MemoSoundView; the text
                // branch likewise expects a MemoTextView.
                MemoSoundView sound = (MemoSoundView) view;
                sound.bindView(cursor,this);
                break;
            case ITEM_TYPE_TEXT:
                MemoTextView text = (MemoTextView) view;
                text.bindView(cursor,this);
                break;
        }
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		Cursor c = getCursor();
		c.moveToPosition(position);
		// Any other type falls back to the base adapter's 0, which is ITEM_TYPE_SOUND; for
		// example, type 5 gets the sound layout.
		switch (c.getInt(INDEX_CONTENT_TYPE)) {
            case 0:
            case 10:
                type = ITEM_TYPE_TEXT;
                break;
            case 2:
                type = ITEM_TYPE_SOUND;
                break;
            default:
                type = super.getItemViewType(position);
                break;
        }
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed every value getItemViewType returns, here 0 and 1.
		return COUNT;
	}

	public void clickText(View view){
		text_cancel = (LinearLayout) view.findViewById(R.id.ll_text_cancel);	
		text_delete = (LinearLayout) view.findViewById(R.id.ll_text_delete);
		// isShown also needs the item's parents to be visible. Both rows flip together between
		// VISIBLE and INVISIBLE, and the found views stay in fields until the next click.
		if(text_cancel.isShown()){
			text_cancel.setVisibility(View.INVISIBLE);
			text_delete.setVisibility(View.INVISIBLE);
		}else{
			text_cancel.setVisibility(View.VISIBLE);
			text_delete.setVisibility(View.VISIBLE);
		}
		 
	}
	
	public void clickSound(View view){
		 sound_cancel = (LinearLayout) view.findViewById(R.id.ll_sound_cancel);
		 sound_delete = (LinearLayout) view.findViewById(R.id.ll_sound_delete);
		if(sound_cancel.isShown()){
			sound_cancel.setVisibility(View.INVISIBLE);
			sound_delete.setVisibility(View.INVISIBLE);
		}else{
			sound_cancel.setVisibility(View.VISIBLE);
			sound_delete.setVisibility(View.VISIBLE);
		}
	}
}
