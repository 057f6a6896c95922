/*
 * Registration screen: reads the name, email and password fields, validates them, and sends the
 * user with a hashed password to RegisterAsyncTask. The task's result comes back to onRegister. On
 * success it stores the access token and moves on to LoginActivity; otherwise it shows a dialog
 * for an existing user, a connection problem or any other status.
 */
package com.galtetra.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.Status;
import com.galtetra.entities.User;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.tasks.RegisterAsyncTask;
import com.galtetra.utils.ClickListenerValidator;
import com.galtetra.utils.HashUtils;
import com.pelvelix.R;

public class RegisterActivity extends CoreActivity implements ReflectionHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The spinner is shown when a valid form is submitted and dismissed on each failure
		// outcome.
		spinner = new Spinner(this);
		Button register = (Button) findViewById(R.id.register_btn);
		register.setOnClickListener(new RegisterClickListener());
	}

	/**
	 * One-button dialog used for both validation and server errors.
	 */
	private void showNotificationDialog(String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Marked with PostExecute for RegisterAsyncTask and receives the finished task; a null result
	 * is treated as a null status.
	 */
	@PostExecute(executeClass = RegisterAsyncTask.class)
	public void onRegister(RegisterAsyncTask asyncTask) {
		Status status = asyncTask.getResult() == null ? null
				: asyncTask.getResult().getStatus();

		if (Status.USER_EXISTS == status) {
			spinner.dismiss();
			showNotificationDialog(getString(R.string.user_exists));
		} else if (Status.SUCCESS == status) {
			String accessToken = asyncTask.getResult().getAccessToken();
			// The access token is saved in preferences under access_token before LoginActivity
			// starts.
			CoreApplication.getPreferences().setString("access_token",
					accessToken);

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

			Intent returnIntent = new Intent();
			// RESULT_OK tells the calling activity that registration succeeded, before this one
			// finishes.
			setResult(RESULT_OK, returnIntent);
			finish();

		} else {
			// A null status means no result came back and is shown as a connection problem; any
			// other unexpected status is shown as an unknown error.
			if (status == null) {
				spinner.dismiss();
				showNotificationDialog(getString(R.string.connection_problem));
			} else {
				spinner.dismiss();
				showNotificationDialog(getString(R.string.unknown_error));
			}
		}
	}

	class RegisterClickListener extends ClickListenerValidator {

		@Override
		public void onClick(View v) {
			// All five fields are trimmed, so leading or trailing spaces in the password are
			// dropped too.
			User user = new User();
			user.setFirstName(((EditText) (RegisterActivity.this.findViewById(R.id.first_name)))
					.getText().toString().trim());
			user.setLastName(((EditText) (RegisterActivity.this.findViewById(R.id.last_name)))
					.getText().toString().trim());
			user.setEmail(((EditText) (RegisterActivity.this.findViewById(R.id.email))).getText()
					.toString().trim());
			user.setPassword(((EditText) (RegisterActivity.this.findViewById(R.id.password)))
					.getText().toString().trim());
			user.setConfirmPassword(((EditText) (RegisterActivity.this.findViewById(R.id.confirm_password)))
					.getText().toString().trim());

			// Returns a string resource id for the message to show, or null when the user passes
			// validation.
			Integer messageId = validateData(user);

			if (messageId != null) {
				String message = RegisterActivity.this.getString(messageId);
				RegisterActivity.this.showNotificationDialog(message);
			} else {
				RegisterActivity.this.spinner.show();
				// The password is hashed with HashUtils only after validation, which saw the plain
				// value.
				user.setPassword(HashUtils.hashString(user.getPassword()));
				new RegisterAsyncTask(RegisterActivity.this, true)
						.execute(user);
			}
		}
	}
}
