package com.galtetra.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.Spinner;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.tasks.ForgotPasswordAsyncTask;
import com.pelvelix.R;

/**
 * Screen that sends the user's e-mail to the server to restore the password and shows the
 * server's answer.
 */
public class ForgotPassActivity extends CoreActivity implements ReflectionHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setTitle(R.string.forgot_password_title);
		spinner = new Spinner(this);
		Button send = (Button) findViewById(R.id.send_btn);
		send.setOnClickListener(new SendClickListener());
	}

	/**
	 * Shows the server's answer as it comes; a null answer means the request failed.
	 */
	@PostExecute(executeClass = ForgotPasswordAsyncTask.class)
	public void onRestorePassword(ForgotPasswordAsyncTask asyncTask) {
		spinner.dismiss();
		String answer = asyncTask.getResult();
		showNotificationDialog(answer == null ? getString(R.string.connection_problem) : answer,
				R.string.app_name, android.R.string.ok);
	}

	class SendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
			spinner.show();
			new ForgotPasswordAsyncTask(ForgotPassActivity.this, true).execute(email);
		}
	}
}
