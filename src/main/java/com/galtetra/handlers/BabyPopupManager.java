/*
 * Schedules recurring hint dialogs: a nanny reminder, and a clothing reminder while the baby is
 * dressed, both set up by init only when no nanny is hired. Each reminder is a Task that pairs a
 * Handler and Runnable with a TaskType. The first post waits out what remains of the interval
 * since the last reminder, or since game start. Pressing OK reposts the reminder with the full
 * interval. One dialog shows at a time, and others queue and appear in arrival order. init must
 * run first, because it sets the context, preferences and baby.
 */
package com.galtetra.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.galtetra.CoreApplication;
import com.galtetra.Preferences;
import com.galtetra.constants.Constants;
import com.galtetra.entities.Baby;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.TaskType;
import com.galtetra.interfaces.Builder;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BabyPopupManager {
    private Context context;
    private Preferences preferences;
    private Baby baby;
    /**
     * Every scheduled reminder, kept so both destroy methods can cancel tasks all at once or by
     * type.
     */
    private List<Task> taskList = new ArrayList<>();
    /**
     * True while a hint dialog is on screen; either button sets it back to false.
     */
    private boolean showing;
    /**
     * Dialogs waiting behind the one on screen; they are added at the head and taken from the
     * tail, so they show first-in, first-out.
     */
    private LinkedList<AlertDialog.Builder> queue = new LinkedList<>();

    public void init(Baby baby, Context context) {
        this.context = context;
        preferences = CoreApplication.getPreferences();
        this.baby = baby;
        if (!baby.isNannyHired()) {
            initNannyReminder();
            if (baby.getClothing() == Clothing.WEAR) {
                initClothingReminder();
            }
        }
    }

    private void initNannyReminder() {
        Date reminderTime = baby.getNannyReminderTime();
        Calendar now = Calendar.getInstance();
        boolean dontShow = preferences.getBoolean("dontShowNannyReminder");
        if (!dontShow) {
            long difference;
            // With no earlier reminder, the first one comes one day after game start; 20 hours
            // into the game leaves a 4-hour wait, and past a day it posts with zero delay.
            if (reminderTime == null) {
                difference = now.getTimeInMillis() - baby.getStartGameTime().getTime();
                if (difference < Constants.ONE_DAY) {
                    difference = Constants.ONE_DAY - difference;
                } else {
                    difference = 0;
                }
            } else {
                // After a reminder, the next one waits 5 hours (18,000,000 ms); a reminder 2 hours
                // ago leaves a 3-hour delay.
                difference = now.getTimeInMillis() - reminderTime.getTime();
                if (difference < 18000000L) {
                    difference = 18000000L - difference;
                } else {
                    difference = 0;
                }
            }
            // Runs when OK is pressed, stamping the reminder time as now so later scheduling
            // counts from this dialog.
            Builder builder = new Builder() {
                @Override
                public void build() {
                    baby.setNannyReminderTime(Calendar.getInstance().getTime());
                }
            };
            scheduleReminder(TaskType.NANNY, difference, 18000000L, "dontShowNannyReminder", R.string.nanny_reminder, builder);
        }
    }

    private void initClothingReminder() {
        Date reminderTime = baby.getClothesReminderTime();
        Calendar now = Calendar.getInstance();
        boolean dontShow = preferences.getBoolean("dontShowClothingReminder");
        if (!dontShow) {
            long difference;
            if (reminderTime == null) {
                difference = now.getTimeInMillis() - baby.getStartGameTime().getTime();
                // Two hours (7,200,000 ms) from game start, or from the last clothing reminder,
                // whichever time applies.
                if (difference < 7200000L) {
                    difference = 7200000L - difference;
                } else {
                    difference = 0;
                }
            } else {
                difference = now.getTimeInMillis() - reminderTime.getTime();
                if (difference < 7200000L) {
                    difference = 7200000L - difference;
                } else {
                    difference = 0;
                }
            }
            Builder builder = new Builder() {
                @Override
                public void build() {
                    baby.setClothesReminderTime(Calendar.getInstance().getTime());
                }
            };
            scheduleReminder(TaskType.CLOTHES, difference, 7200000L, "dontShowClothingReminder", R.string.clothing_reminder, builder);
        }
    }

    private void scheduleReminder(TaskType type, long firstInterval, final long generalInterval, final String property, final int messageId, final Builder builder) {
        // Each reminder gets its own Handler, so removeCallbacksAndMessages on it cancels that
        // reminder alone.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Passes itself along so the OK button can repost this same runnable.
                showHintDialog(handler, this, generalInterval, property, messageId, builder);
            }
        };
        taskList.add(new Task(handler, runnable, type));
        handler.postDelayed(runnable, firstInterval);
    }

    public void takeOffClothes() {
        destroy(TaskType.CLOTHES);
        // With the time cleared, a later initClothingReminder measures from game start.
        baby.setClothesReminderTime(null);
    }

    public void changeClothes() {
        destroy(TaskType.CLOTHES);
        // Stamping now means the rescheduled reminder waits a full two hours.
        baby.setClothesReminderTime(Calendar.getInstance().getTime());
        initClothingReminder();
    }

    public void onNannyHired() {
        destroy(TaskType.NANNY);
        baby.setNannyReminderTime(null);
        // Hiring a nanny also stops and clears the clothing reminder.
        takeOffClothes();
    }

    public void onNannyDismissed() {
        // Fresh stamps make each restarted reminder wait its full interval rather than firing at
        // once.
        baby.setNannyReminderTime(Calendar.getInstance().getTime());
        initNannyReminder();
        if (baby.getClothing() == Clothing.WEAR) {
            baby.setClothesReminderTime(Calendar.getInstance().getTime());
            initClothingReminder();
        }
    }

    /**
     * Cancels every task and drops queued dialogs; a dialog already on screen is left as it is.
     */
    public void destroy() {
        Iterator<Task> iterator = taskList.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            task.getHandler().removeCallbacksAndMessages(null);
            iterator.remove();
        }
        queue.clear();
    }

    /**
     * Only tasks of the given type are cancelled; dialogs already queued stay in the queue.
     */
    public void destroy(TaskType type) {
        Iterator<Task> iterator = taskList.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            if (task.getType() == type) {
                task.getHandler().removeCallbacksAndMessages(null);
                iterator.remove();
            }
        }
    }

    private void showHintDialog(final Handler handler, final Runnable runnable, final long interval, final String property, int messageId, final Builder builder) {
        // The preference is read at each firing, so a reminder that was already posted stays
        // silent once "don't show again" is set.
        boolean dontshowDialog = preferences.getBoolean(property);
        if (!dontshowDialog) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(R.string.hints));
            alertDialog.setMessage(context.getString(messageId));
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cleared before checkQueue so the next queued dialog can be shown.
                    showing = false;
                    builder.build();
                    dialog.cancel();
                    // The next reminder is posted only after OK, so a reminder never recurs while
                    // its dialog is still waiting or open.
                    handler.postDelayed(runnable, interval);
                    checkQueue();
                }
            });
            alertDialog.setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    showing = false;
                    dialog.cancel();
                    CoreApplication.getPreferences().setBoolean(property, true);
                    // Stops this reminder's handler only; other tasks keep running.
                    handler.removeCallbacksAndMessages(null);
                    checkQueue();
                }
            });
            // A reminder that fires while another dialog is showing waits in the queue.
            if (showing) {
                queue.addFirst(alertDialog);
            } else {
                showing = true;
                alertDialog.show();
            }
        }
    }

    private void checkQueue() {
        if (queue.size() > 0) {
            // pollLast takes the oldest waiting dialog, since new ones are added with addFirst.
            AlertDialog.Builder alertDialog = queue.pollLast();
            showing = true;
            alertDialog.show();
        }
    }

    /**
     * Links a reminder's handler and runnable to its type so destroy(TaskType) can select it.
     */
    class Task {
        private Handler handler;
        private Runnable runnable;
        private TaskType type;

        public Task(Handler handler, Runnable runnable, TaskType type) {
            this.handler = handler;
            this.runnable = runnable;
            this.type = type;
        }

        public Handler getHandler() {
            return handler;
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public TaskType getType() {
            return type;
        }
    }
}
