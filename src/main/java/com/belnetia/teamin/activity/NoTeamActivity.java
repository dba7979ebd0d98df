/*
 * Start screen for a user with no team. One button opens team creation. The other opens the main
 * navigation only if the stored user already has a people id; otherwise it shows a "no invitation"
 * toast. Both navigations finish this activity, so Back from the next screen does not return here.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

public class NoTeamActivity extends Activity implements View.OnClickListener{
	@SuppressWarnings("unused")
	private static final String TAG = NoTeamActivity.class.getSimpleName();
	private ImageButton mCreate;
	private ImageButton mEnter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = true;
	    // Back finishes the activity and ends the whole process, on the key-down action.
	    // All other keys get the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	       finish();
	       System.exit(0);
	    } else {
	        ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_team);
		findViews();
	}

	private void findViews() {
		mCreate = (ImageButton)findViewById(R.id.ib_new_team);
		mEnter = (ImageButton)findViewById(R.id.ib_invite);
		
		mCreate.setOnClickListener(this);
		mEnter.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_new_team:
			Intent intent = new Intent();
			intent.setClass(this, CreatePeopleActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.ib_invite:
			String id = Var.getUser().peopleId;
			// An empty people id means no invitation has been received.
			if (id.length() > 0) {
				Intent intent1 = new Intent();
				intent1.setClass(this, NavigationActivity.class);
				startActivity(intent1);
				this.finish();
			} else {
				AppUtils.showToast(this, "未收到团队邀请！", false);
			}
			break;
		default:
			break;
		}
	}	
}
