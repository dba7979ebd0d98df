/*
 * Lets the user rename a discussion group. It reads the current name and the group id from the
 * launching intent's extras and shows the name in an editable field. The delete button clears that
 * field, and the save button sends the trimmed text to the server through ChatGroup.rename. When
 * the success callback runs, the new name goes back to the caller as the "result" extra with
 * RESULT_OK, and the screen closes.
 */
package com.belnetia.teamin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.ChatGroup;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.BarActivity;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

public class RenameMemberActivity extends BarActivity implements View.OnClickListener{

	private EditText tv_content_name;
	private ImageButton ib_delete;
	private Button bt_complete;
	/**
	 * Both fields are filled once in onCreate and never change afterwards. groupName only seeds
	 * the edit field, and groupId identifies the group to rename.
	 */
	private String groupName;
	private String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renamemember);
		AppUtils.initActionBar2(this, "修改讨论组主题", null);
		// getExtras() returns null when the intent carries no extras, so the caller must supply
		// both "GROUP_NAME" and "GROUP_ID" or this line fails.
		Bundle bundle = getIntent().getExtras();
		groupName = bundle.getString("GROUP_NAME");
		groupId=bundle.getString("GROUP_ID");
		intview();
	}

	private void intview() {
		tv_content_name=(EditText) findViewById(R.id.text_content);
		tv_content_name.setText(groupName);
		ib_delete=(ImageButton) findViewById(R.id.button_delete);
		bt_complete=(Button) findViewById(R.id.rename_save);
		ib_delete.setOnClickListener(this);
		bt_complete.setOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The Up arrow acts like the back button and returns no result.
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_delete:
			tv_content_name.setText("");
			break;
		case R.id.rename_save:
			// Trimming makes a whitespace-only entry such as "   " become "" and show the
			// empty-name toast instead of sending a request.
			String result=tv_content_name.getText().toString().trim();
			if(result.equals("")||result==null){
				AppUtils.showToast(this, "主题名称不能为空", false);
			}
			else{
				saveToServer(result);
			}
			break;
		default:
			break;
		} 
}

	// the new name goes back to the chat once the server has taken it
	private void saveToServer(final String result) {
		ChatGroup.rename(groupId, result, new IDataRes<ErrOrOkData>() {
			@Override
			public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
				// The name returned is the local trimmed text, not a value read from the server
				// response.
				Intent intent=new Intent();
				intent.putExtra("result", result);
		        setResult(RESULT_OK, intent);  
		        finish();  
			}
		}, null);
	}

}
