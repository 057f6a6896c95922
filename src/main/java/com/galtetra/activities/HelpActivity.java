/*
 * Shows the help text, version details and a feedback form. The description is shown unless the
 * showDescription extra is false, and it is rendered as HTML with tappable links. Submitting
 * builds a JSON body from the stored access token, the star rating and the trimmed text and sends
 * it with SaveFeedbackAsyncTask; onFeedbackSaved then hides the spinner and closes the screen.
 * Anonymous users and empty feedback get a message dialog instead.
 */
package com.galtetra.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.Spinner;
import com.galtetra.controls.StarRate;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.tasks.SaveFeedbackAsyncTask;
import com.galtetra.utils.ContextUtils;
import com.pelvelix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends HtmlCoreActivity implements ReflectionHandler
{
    /**
     * Intent extra key; if the extra is missing, the description is shown.
     */
    public static final String SHOW_DESCRIPTION = "showDescription";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Intent intent = getIntent();
        boolean showDescription = intent.getBooleanExtra(SHOW_DESCRIPTION, true);

        TextView helpDescription = (TextView) findViewById(R.id.help_description);
        helpDescription.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        if (showDescription)
        {
            helpDescription.setLinksClickable(true);
            // LinkMovementMethod makes the links inside the HTML text respond to taps.
            helpDescription.setMovementMethod(LinkMovementMethod.getInstance());

            String content = getString(R.string.help_description);
            setTextViewHTML(helpDescription, content);
        }

        Button submit = (Button) findViewById(R.id.submit_feedback);
        submit.setOnClickListener(new SubmitClickListener());

        // Created here because the submit flow shows it and onFeedbackSaved dismisses it.
        spinner = new Spinner(this);

        TextView version = (TextView) findViewById(R.id.version);
        version.setText(getString(R.string.version, ContextUtils.getVersion(this)));

        TextView releaseDate = (TextView) findViewById(R.id.release_date);
        releaseDate.setText(getString(R.string.release_date, "15.12.2016"));
    }

    /**
     * Called when the save task completes; the screen closes without reading the task's result.
     */
    @PostExecute(executeClass = SaveFeedbackAsyncTask.class)
    public void onFeedbackSaved(SaveFeedbackAsyncTask asyncTask)
    {
        spinner.dismiss();
        finish();
    }

    /**
     * A message dialog with a single OK button that only dismisses it.
     */
    private void showNotificationDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    class SubmitClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // A skipped registration is refused with a log-in message before any field is checked.
            if (CoreApplication.isSkipRegistration())
            {
                showNotificationDialog(getString(R.string.log_in_first));
            }
            else
            {
                EditText feedback = (EditText) findViewById(R.id.feedback);
                // Trimming means feedback made only of spaces or line breaks counts as empty.
                if (feedback.getText().toString().trim().isEmpty())
                {
                    showNotificationDialog(getString(R.string.enter_feedback));
                }
                else
                {
                    String accessToken = CoreApplication.getPreferences().getString("access_token");
                    StarRate starRate = (StarRate) findViewById(R.id.star_rate);

                    JSONObject json = new JSONObject();
                    try
                    {
                        json.put("access_token", accessToken);
                        json.put("rating", starRate.getRate());
                        json.put("feedback_text", feedback.getText().toString().trim());
                    }
                    catch (JSONException e)
                    {
                    }

                    // The spinner stays up until onFeedbackSaved dismisses it.
                    new SaveFeedbackAsyncTask(HelpActivity.this, true).execute(json.toString());
                    spinner.show();
                }
            }
        }
    }
}
