/*
 * Sets or changes the app password stored under "Password" in the "Settings" preferences. When no
 * password is saved yet, the old-password field and its label are hidden and the old-password
 * check is skipped. Otherwise the entered old password must be non-empty and equal the saved one
 * before changePassword runs. changePassword then requires a non-empty new password, a non-empty
 * confirmation and an exact match before it commits and closes the screen.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivitySetPassword extends Activity {

	EditText  oldPasswordField, newPasswordField, confirmPasswordField;
	TextView oldPasswordLabel;
	Button changeButton;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String savedPassword;
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);
		
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		editor = prefs.edit();
		// A null value means no password has been set yet, which decides whether the old-password
		// check applies.
		savedPassword = prefs.getString("Password", null);
		
		oldPasswordField = (EditText) findViewById(R.id.editPasswordOld);
		oldPasswordLabel = (TextView) findViewById(R.id.textPasswordOld);
		if(savedPassword == null)
		{
			oldPasswordField.setVisibility(View.GONE);
			oldPasswordLabel.setVisibility(View.GONE);
		}
		
		newPasswordField = (EditText) findViewById(R.id.editPasswordNew);
		confirmPasswordField = (EditText) findViewById(R.id.editPasswordConfirm);
		changeButton = (Button) findViewById(R.id.buttonChangePassword);
		changeButton.setOnClickListener(changeClickListener);
	}

	protected View.OnClickListener changeClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String oldPassword = oldPasswordField.getText().toString();
			String newPassword = newPasswordField.getText().toString();
			String confirmPassword = confirmPasswordField.getText().toString();
			
			if(savedPassword != null )
			{
				if(oldPassword != null && oldPassword.length() == 0)
				{
					ToastUtil.show(context, "Enter old password");
					return;
				}
				else if(oldPassword.compareTo(savedPassword) != 0)
				{
					ToastUtil.show(context, "Saved password not match.");
					return;
				}
			}
			changePassword(newPassword,confirmPassword);
			
		}
	};
	
	/**
	 * Checks run in order and only the first failure is shown; nothing is stored unless all of
	 * them pass.
	 */
	public void changePassword(String new_password, String confirm_password)
	{
		if(new_password != null && new_password.length() == 0)
			ToastUtil.show(context, "Enter new password");
		else if(confirm_password != null && confirm_password.length() == 0)
			ToastUtil.show(context, "Enter confirmation password");
		else if(new_password.compareTo(confirm_password) != 0)
			ToastUtil.show(context, "Password not matched");
		else
		{
			//save it to shared pref
			editor.putString("Password", confirm_password);
			// commit writes synchronously, so the new password is stored before the activity
			// closes.
			editor.commit();
			finish();
		}
	}
}
