/*
 * Changes the signed-in user's password. onCreate fills the @XMLid view fields through
 * Sys.initView and caches the stored password hash of the current user. On a tap, the old entry is
 * hashed and compared with that cached hash, and the two new entries are checked for length and
 * equality. Only then does resetpwd get called with the phone number, the cached old hash and the
 * new hash. On success the new hash is written to the user record and saved, the progress dialog
 * stops and the screen closes. On failure only the dialog stops.
 */
package com.belnetia.teamin.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.df.global.Sys;
import com.df.global.XMLid;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.BarActivity;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.WeiqunProgressDialog;

public class ResetPassword extends BarActivity {

	private String myNewPassword;
	/**
	 * Holds the current password hash read from Var.getUser().password in onCreate. It is compared
	 * with the hashed old entry and sent to the server as the old value.
	 */
	private String save_password;
	private String mPasswd;
	
	@XMLid(R.id.old_password)
	EditText old_password =null;
	@XMLid(R.id.passwd_input)
	EditText passwd_input =null;
	@XMLid(R.id.passwd_confirm)
	EditText passwd_confirm =null;
	@XMLid(R.id.register_complete)
	Button register_complete =null;


	Sys.OnClickListener on_register_complete_click = new Sys.OnClickListener() {

		@Override
		public void run(View vi) {
			String oldPassword = old_password.getText().toString().trim();
			String password = passwd_input.getText().toString().trim();
			String password_check = passwd_confirm.getText().toString().trim();

			// The old entry is lowercased, "xpwd" is appended, and the result is MD5-hashed, so
			// the comparison ignores case: "Abc1" and "aBC1" give the same hash.
			mPasswd = AppUtils.MD5(oldPassword.trim().toLowerCase() + "xpwd");
			myNewPassword = AppUtils.MD5(password.trim().toLowerCase()
					+ "xpwd");
			// The && short-circuits, so sameCheck runs and can show its toast only after oldCheck
			// passes. Each tap shows at most one toast.
			if (oldCheck(save_password, mPasswd) && sameCheck(password, password_check)) {
				// The hash that is sent and later stored is the one from Var.getPasswordMD5.
				myNewPassword = Var.getPasswordMD5(password);
				
				WeiqunProgressDialog.getProgressDialog(ResetPassword.this)
				.startProgressDialog();
				MemberListResult.resetpwd(Var.getUser().telphone, save_password,
						myNewPassword, new IDataRes<ErrOrOkData>() {
							@Override
							public void run(ErrOrOkData data, HttpRequestResult http)
									throws Exception {
								// The local record is updated only inside the success callback, so
								// a rejected reset leaves the stored hash unchanged.
								String psw = myNewPassword;
								saveToSp(psw);
								WeiqunProgressDialog.getProgressDialog(ResetPassword.this)
								.stopProgressDialog();
								finish();
							}
						},new IDataRes<ErrOrOkData>() {

							@Override
							public void run(ErrOrOkData data, HttpRequestResult http)
									throws Exception {
								WeiqunProgressDialog.getProgressDialog(ResetPassword.this)
								.stopProgressDialog();
							}
					
				});
			}
		}
		
		// Rules are checked in order, and the first one that fails shows its toast: new password
		// empty, length 3 or less, confirmation empty, then mismatch. For example "abc" fails the
		// length rule and "abcd" passes it.
		private boolean sameCheck(String password, String password_check) {
			boolean result=false;
			if (password.length() == 0)
				AppUtils.showToast(ResetPassword.this, "请输入新密码", false);
			else if (password.length() <= 3)
				AppUtils.showToast(ResetPassword.this, "密码不能小于4位", false);
			else if (password_check == null || password_check.length() <= 0)
				AppUtils.showToast(ResetPassword.this, "请输入确认密码", false);
			else if (!password.equals(password_check))
				AppUtils.showToast(ResetPassword.this, "输入密码不一致", false);
			else 
				result=true;
			return result;
		}
		
		private void saveToSp(String psw) {
			Var.getUser().password = psw;
			Var.saveUser();
		}
		
		// Returns true only when the old field is non-empty and its hash equals the cached hash.
		// Otherwise it shows a toast and returns false.
		private boolean oldCheck(String save_password, String mPasswd) {
			boolean result=false;
			if (old_password.length() == 0)
				AppUtils.showToast(ResetPassword.this, "请输入密码", false);
			else if (mPasswd.length() == 0)
				AppUtils.showToast(ResetPassword.this, "请输入密码", false);
			else if (!save_password.equals(mPasswd))
				AppUtils.showToast(ResetPassword.this, "输入的密码不正确", false);
			else 
				result=true;
			return result;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register_passwd2);
		initView();
		// This is read once, so the comparison during a tap always uses the hash present when the
		// screen opened.
		save_password=Var.getUser().password;
		initActionBar();
	}

	@Override
	protected void initView() {
		// The @XMLid fields start as null and register_complete is used on the next line, so this
		// call has to assign them first.
		Sys.initView(this, this);
		register_complete.setOnClickListener(on_register_complete_click);
	}
	private void initActionBar() {
		AppUtils.initActionBar2(this, "重置密码", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes the screen without sending anything.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
