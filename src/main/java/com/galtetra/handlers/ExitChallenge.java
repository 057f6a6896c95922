/*
 * Replaces the menu container with an exit text button in the bottom menu. Tapping exit closes at
 * once if the baby's logs are already saved or registration is skipped. Otherwise a dialog asks
 * whether to upload the logs. OK shows a spinner and runs UploadLogsAsyncTask with this object as
 * its handler, and onLogsSaved finishes that path: it marks the logs saved, writes the baby as
 * JSON to baby.txt, dismisses the spinner and closes. Cancel closes without saving. With no
 * network the spinner is dismissed and the screen stays open. destroyExit undoes the menu changes.
 */
package com.galtetra.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.activities.BabyActivity;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.Baby;
import com.galtetra.interfaces.Closable;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.tasks.BasicAsyncTask;
import com.galtetra.service.tasks.UploadLogsAsyncTask;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

/**
 * The ReflectionHandler methods supply the network check, the no-network callback and the activity
 * that the async task receives through this object.
 */
public class ExitChallenge implements ReflectionHandler {
    private Context context;
    private Closable closable;
    private ViewGroup rootView;
    private Spinner spinner;
    private Baby baby;
    private TextView exit;

    public ExitChallenge(Context context, ViewGroup rootView, Closable closable, final Baby baby) {
        this.baby = baby;
        this.context = context;
        this.closable = closable;
        this.rootView = rootView;
        // One spinner is shared by the upload path, the no-network callback and destroyExit, so
        // any of them can dismiss it.
        spinner = new Spinner(context);

        LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        View menuContainer = rootView.findViewById(R.id.menu_container);

        menuContainer.setVisibility(View.GONE);

        exit = ViewFactory.createTextView(context, "exitTag", R.string.exit, R.color.menu_text, 18);
        bottomMenu.addView(exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either condition skips the dialog, so a skipped registration never uploads logs
                // on exit.
                if(baby.isLogsSaved() || CoreApplication.isSkipRegistration()) {
                    closable.close();
                } else {
                    showChoiceDialog(R.string.archive_logs, R.string.access_logs);
                }
            }
        });
    }

    /**
     * The annotation names UploadLogsAsyncTask as the task whose post-execute step this method
     * handles.
     */
    @PostExecute(executeClass = UploadLogsAsyncTask.class)
    public void onLogsSaved(UploadLogsAsyncTask asyncTask) {
        // The flag is set before serialising, so the saved file records it and a later exit with
        // this baby closes without asking again.
        baby.setLogsSaved(true);
        String json = JsonUtils.toJson(baby);
        FileUtils.saveToFile(context, "baby.txt", json);
        spinner.dismiss();
        closable.close();
    }

    protected void showChoiceDialog(int title, int message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                spinner.show();
                // Passing this gives the task the handler that supplies the network check and
                // receives onLogsSaved or noNetworkConnection.
                new UploadLogsAsyncTask(ExitChallenge.this, true).execute(baby);
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Closing here leaves the logs unsaved, so the dialog appears again on the next
                // exit with the same baby.
                closable.close();
            }
        });

        alertDialog.show();
    }

    public void destroyExit() {
        View menuContainer = rootView.findViewById(R.id.menu_container);
        LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        menuContainer.setVisibility(View.VISIBLE);
        bottomMenu.removeView(exit);
        spinner.dismiss();
    }

    @Override
    public boolean isNetworkAvailable() {
        // The context must be a BabyActivity whose application is a CoreApplication; otherwise
        // either cast throws a ClassCastException.
        return CoreApplication.class.cast(BabyActivity.class.cast(context).getApplication()).isNetworkAvailable();
    }

    @Override
    public void noNetworkConnection(BasicAsyncTask asyncTask) {
        // The screen is not closed here, so the user can tap exit and try the upload again.
        spinner.dismiss();
    }

    @Override
    public Activity getActivity() {
        return Activity.class.cast(context);
    }
}
