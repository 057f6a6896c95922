/*
 * Runs the play screen for one virtual baby. On start it either builds a new Baby from intent
 * extras or reads the saved JSON in baby.txt. If a freeze date is set, it replays the missed time
 * in a background task before resuming the regular update schedule. On stop it stamps the freeze
 * date, halts the sound and update callbacks, writes baby.txt and queues notification prediction
 * through TaskManager, which the next start cancels. Menu items, toolbar buttons and dialogs lead
 * into base-class actions, while overridden callbacks such as setMood, urinate or
 * setDiaperResource keep logs, sounds and helper views in step. At certain ages a temp save is
 * written, renamed to the baby's save file and uploaded by UploadBabyAsyncTask, whose result
 * returns through onBabyUploaded.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.AdsManager;
import com.galtetra.AppRater;
import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.constants.Constants;
import com.galtetra.controls.CircleAge;
import com.galtetra.controls.ResourceProgressBar;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.Baby;
import com.galtetra.entities.BabyLog;
import com.galtetra.entities.BabySaveItem;
import com.galtetra.entities.Notification;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.Age;
import com.galtetra.enums.BabySet;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.Food;
import com.galtetra.enums.Level;
import com.galtetra.enums.Location;
import com.galtetra.enums.Mood;
import com.galtetra.enums.SaveProgressStatus;
import com.galtetra.enums.ToolbarType;
import com.galtetra.enums.Toy;
import com.galtetra.handlers.AutoBatheHandler;
import com.galtetra.handlers.BabyPopupManager;
import com.galtetra.handlers.BatheBabyHandler;
import com.galtetra.handlers.CryHandler;
import com.galtetra.handlers.CurveLineHandler;
import com.galtetra.handlers.LogsHandler;
import com.galtetra.handlers.MassageHandler;
import com.galtetra.handlers.SleepHandler;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.interfaces.Massage;
import com.galtetra.interfaces.Twittable;
import com.galtetra.listeners.EraseAnimation;
import com.galtetra.service.TaskManager;
import com.galtetra.service.entities.BabySaveItemResponse;
import com.galtetra.service.entities.UploadBaby;
import com.galtetra.service.tasks.UploadBabyAsyncTask;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.ContextUtils;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;
import com.galtetra.utils.RandomUtils;
import com.galtetra.utils.ReflectionUtils;
import com.galtetra.utils.ToolbarButton;
import com.galtetra.utils.ViewUtils;
import com.pelvelix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BabyActivity extends GameOverActivity implements Massage, Twittable
{
    /**
     * Tag that marks the main menu view; onBackPressed compares a menu view's tag against it to
     * choose between sliding the menu down and sliding it right.
     */
    public static final String TAG = "mainMenu";
    public static final String NANNY_TAG = "nannyTag";
    public static final String EXIT_TAG = "exitTag";
    /**
     * Tag of the cancel button in the bottom menu; checkBabyLocation removes the view carrying it
     * when the baby is restored in the bath or on the changing table.
     */
    public static final String CANCEL_TAG = "cancelTag";

    /**
     * Screenshot file made by shareProgress for sharing; destroyBabyState deletes it before each
     * new capture and in onDestroy, so at most one such file is kept by this activity.
     */
    private File currentBabyState;
    /**
     * Posts rateUsRunnable once, one ONE_HOUR delay after onCreate; onDestroy removes the
     * callback, so a screen closed sooner never runs it.
     */
    private Handler rateUsHandler;
    /**
     * Id of the last mood sound played; playSound plays a newly picked clip only when its id
     * differs, so the same clip is not started twice in a row.
     */
    private int moodSoundId;
    /**
     * Remaining sound-timer ticks to stay quiet while the mood is NORMAL or better; playSound
     * counts it down and clears it when the mood drops.
     */
    private int silenceTicks;
    /**
     * Created lazily by startSoundTimer together with soundTimerRunnable; onStop removes the
     * pending runnable so no sounds play while stopped.
     */
    private Handler soundTimer;
    private Runnable soundTimerRunnable;
    /**
     * Non-null exactly while a crying effect is running; checkCrying creates one only when this is
     * null, and stopCrying sets it back to null.
     */
    private CryHandler cryHandler;
    /**
     * Line effect shown on the body while diaperResource is 0; setDiaperResource creates and
     * destroys it.
     */
    private CurveLineHandler curveLineHandler;
    private LogsHandler logsHandler;
    /**
     * Set when the logs view opens and cleared in onBackPressed, so the logs menu item cannot
     * stack a second LogsHandler.
     */
    private boolean isLogsShown;
    private boolean initialized;

    /**
     * Hands this activity and the app preferences to AppRater.monitor; it runs only if the screen
     * stays alive for the delay posted in onCreate.
     */
    private Runnable rateUsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            AppRater.monitor(BabyActivity.this, CoreApplication.getPreferences());
        }
    };

    /**
     * Sets the layout and shared spinner and handles a launch from a notification. It also
     * prepares ads, schedules the rate-us check one hour later, keeps the screen awake and wires
     * the watch-video button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby);

        spinner = new Spinner(this);

        Bundle extras = getIntent().getExtras();

        // The user profile is initialised with the notification's username before
        // onReceiveNotification is called, so the handling runs with that user's profile in place.
        if (extras != null && extras.containsKey("notification"))
        {
            Notification notification = (Notification) extras.getSerializable("notification");

            CoreApplication coreApplication = (CoreApplication) getApplication();
            coreApplication.initUserProfile(notification.getUsername());

            onReceiveNotification(notification);
        }

        adsManager = new AdsManager();
        adsManager.init(this);

        rateUsHandler = new Handler();
        long delayMs = Constants.ONE_HOUR;
        rateUsHandler.postDelayed(rateUsRunnable, delayMs);

        popupManager = new BabyPopupManager();

        Window window = getWindow();
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this window is visible, so the
        // timed game is not interrupted by screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View watchVideo = findViewById(R.id.watch_video);
        watchVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                watchVideo();
            }
        });
    }

    /**
     * Freezes the game when the screen leaves view. The freeze date stamped here is what the next
     * onStart replays. The update callback is removed before saveBaby, so the JSON written to
     * baby.txt holds the state at the moment of freezing.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (soundTimer != null)
        {
            soundTimer.removeCallbacks(soundTimerRunnable);
        }

        baby.setFreezeDate(Calendar.getInstance().getTime());

        if (updateHandler != null)
        {
            updateHandler.removeCallbacks(updateRunnable);
        }

        // Feeding is cleared before saving, so a reloaded baby never starts in the middle of a
        // feed.
        baby.setFeeding(false);

        saveBaby();

        // Prediction runs off the main thread under the key "predictNotifications"; onStart
        // cancels that same key when the screen returns.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                predictNotifications(true, this);
                return null;
            }
        };

        TaskManager taskManager = TaskManager.getInstance();
        taskManager.executeTask("predictNotifications", task);
    }

    /**
     * Cancels any pending prediction and clears shown notifications, then prepares the baby. With
     * "game" equal to "newGame" it builds a fresh baby; otherwise it loads baby.txt. Afterwards it
     * replays or resumes time through unfreeze and hands the baby to popupManager.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        TaskManager taskManager = TaskManager.getInstance();
        taskManager.cancelTask("predictNotifications");

        clearAllNotifications();

        if (!initialized)
        {
            String game = getIntent().getStringExtra("game");

            if ("newGame".equals(game))
            {
                init();
                showHintDialog("dontShowJustBornDialog", R.string.just_born_message);

                // Removing the "game" extra means a later onStart on the same intent takes the
                // load path, reading the baby.txt that onStop wrote, instead of building a second
                // new baby.
                getIntent().removeExtra("game");

                CoreApplication.getPreferences().clearNewGamePreferences();

                startSoundTimer(1000);
            }
            else
            {
                // Loads the JSON that saveBaby writes in onStop; the level is reapplied through
                // setBabyLevel so the paid-level preference is applied again.
                String json = FileUtils.readFile(this, "baby.txt");
                baby = JsonUtils.fromJson(Baby.class, json);

                setBabyLevel(baby.getLevel());

                // With "unfreezeFromSave" the freeze date is reset to now, so unfreeze replays a
                // gap of about zero instead of the time since the save was made.
                if ("unfreezeFromSave".equals(game))
                {
                    baby.setFreezeDate(Calendar.getInstance().getTime());
                }

                initView();
                unfreeze();
            }
        }
        else
        {
            initView();
            unfreeze();
        }

        // Loaded data without a start time is back-filled with the current time so later code can
        // rely on it being set.
        if (baby.getStartGameTime() == null)
        {
            baby.setStartGameTime(Calendar.getInstance().getTime());
        }

        popupManager.init(baby, this);
    }

    /**
     * A set freeze date means time passed while stopped. The background task replays it and its
     * onPostExecute ends with the same checkNanny, scheduleUpdate and checkWinAndBroken calls that
     * the direct branch makes.
     */
    private void unfreeze()
    {
        if (baby.getFreezeDate() != null)
        {
            new UpdateBabyAsyncTask().execute();
        }
        else
        {
            checkNanny();
            scheduleUpdate();
            checkWinAndBroken();
        }
    }

    /**
     * Handles a notification delivered to this existing instance; unlike onCreate it does not
     * reinitialise the user profile.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (intent.hasExtra("notification"))
        {
            Notification notification = (Notification) intent.getSerializableExtra("notification");
            onReceiveNotification(notification);
        }
    }

    /**
     * Builds a fresh baby from the "babySet" and "babyName" extras. A new baby has no freeze date,
     * so it skips unfreeze and starts the nanny check and update schedule directly. A missing
     * "babySet" extra would throw here.
     */
    private void init()
    {
        BabySet babySet = (BabySet) getIntent().getSerializableExtra("babySet");
        String name = getIntent().getStringExtra("babyName");

        baby = new Baby();
        setBabyLevel(babySet.getLevel());
        baby.setRace(babySet.getRace());
        baby.setGender(babySet.getGender());
        baby.setName(name);
        baby.setStartGameTime(Calendar.getInstance().getTime());

        initView();
        setBabyAge(baby.getAge());

        checkNanny();
        scheduleUpdate();
    }

    /**
     * Passes the "paidLevelTwo" purchase flag along with the level, so Baby.setLevel sees whether
     * level two is paid for.
     */
    private void setBabyLevel(Level level)
    {
        boolean levelTwoPaid = CoreApplication.getPreferences().getBoolean("paidLevelTwo");
        baby.setLevel(level, levelTwoPaid);
    }

    /**
     * A positive nanny leave time means a nanny is scheduled; the remaining time is the leave time
     * minus timePlayed. For example, leave 7,200,000 with 3,600,000 played starts the nanny with
     * 3,600,000.
     */
    private void checkNanny()
    {
        if (baby.getNannyLeaveTime() > 0)
        {
            startNanny((int) (baby.getNannyLeaveTime() - baby.timePlayed));
        }
    }

    /**
     * Puts the baby to sleep only when awake, not feeding and not at the feeding table or bath. It
     * tears down the lull, rattle and feeding-related handlers, stops crying, resets sleepAcc and
     * creates the SleepHandler that drives the sleeping view.
     */
    @Override
    public void fallAsleep()
    {
        if (!baby.isAsleep() && baby.getLocation() != Location.FEEDING_TABLE
                && baby.getLocation() != Location.BATH && !baby.isFeeding())
        {

            destroy(lullHandler);
            destroy(rattleHandler);

            baby.setFood(Food.NONE);

            destroy(autoFeedingHandler);
            destroy(heatupWaterHandler);
            destroy(warmMilkHandler);
            destroy(dundleHandler);

            stopCrying();
            removeMenuCancel();
            showActionNotification(R.string.so_sleepy);

            baby.sleepAcc = 0.0;
            baby.setAsleep(true);
            setFace();
            stopBlinkingEyes();

            RelativeLayout eyesContainer = (RelativeLayout) findViewById(R.id.eyes_container);
            RelativeLayout root = (RelativeLayout) findViewById(R.id.baby_layout);
            sleepHandler = new SleepHandler(this, root, eyesContainer);

            playResource(R.raw.sleeping, true);
        }
    }

    /**
     * Keeps the menu reference and sets the silent-mode title. The fast-forward item is shown
     * checked only when it is paid and updateInterval is 100; a hired nanny forces it unchecked
     * and disabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.baby_menu, menu);

        this.menu = menu;
        UserProfile userProfile = ((CoreApplication) getApplication()).getUserProfile();
        boolean silentMode = userProfile.isSilentMode();
        menu.findItem(R.id.silent_mode).setTitle(silentMode ? R.string.silent_mode_off : R.string.silent_mode);

        boolean paidFastForward = CoreApplication.getPreferences().getBoolean("paidFastForward");

        if (paidFastForward && baby.updateInterval == 100)
        {
            menu.findItem(R.id.fast_forward).setChecked(true);
            menu.findItem(R.id.fast_forward).setIcon(R.drawable.game_clock_fast);
        }

        if (baby.isNannyHired())
        {
            menu.findItem(R.id.fast_forward).setChecked(false);
            menu.findItem(R.id.fast_forward).setEnabled(false);
            menu.findItem(R.id.fast_forward).setIcon(R.drawable.game_clock_normal);
        }

        return true;
    }

    /**
     * Dispatches menu items; the logs item opens the logs only when they are not already shown,
     * and unknown ids fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection

        boolean result = true;

        if (item.getItemId() == R.id.main_menu)
        {
            finish();
        }
        else if (item.getItemId() == R.id.give_up)
        {
            giveUpMenuPressed();
        }
        else if (item.getItemId() == R.id.silent_mode)
        {
            UserProfile userProfile = ((CoreApplication) getApplication()).getUserProfile();
            userProfile.setSilentMode(!userProfile.isSilentMode());
            ((CoreApplication) getApplication()).setUserProfile(userProfile);
            item.setTitle(userProfile.isSilentMode() ? R.string.silent_mode_off : R.string.silent_mode);
        }
        else if (item.getItemId() == R.id.help)
        {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        }
        else if (item.getItemId() == R.id.fast_forward)
        {
            fastForwardMenuPressed(item);
        }
        else if (item.getItemId() == R.id.logs)
        {
            if (!isLogsShown)
            {
                isLogsShown = true;
                showLogs();
            }
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * A won or broken game only shows a notice; otherwise giveUp runs only after the player
     * confirms in the choice dialog.
     */
    private void giveUpMenuPressed()
    {
        if (baby.isWon())
        {
            showNotificationDialog(R.string.you_already_won, R.string.app_name, R.string.just_kidding);
        }
        else if (baby.isBroken())
        {
            showNotificationDialog(R.string.no_point_giving_up, R.string.app_name, R.string.yeah);
        }
        else
        {
            ChoiceDialog choiceDialog = new ChoiceDialog()
            {
                @Override
                public void onPositiveChoice()
                {
                    giveUp();
                }
            };

            showChoiceDialog(R.string.give_up_question, R.string.end_challenge, R.string.ok, R.string.cancel, choiceDialog);
        }
    }

    /**
     * Without the paid flag it offers the shop. With it, and no nanny hired, it toggles
     * updateInterval between 1000 and 100. The replay loop in UpdateBabyAsyncTask steps by this
     * value, so at 100 the same gap takes ten times as many update calls.
     */
    private void fastForwardMenuPressed(MenuItem item)
    {
        boolean paidFastForward = CoreApplication.getPreferences().getBoolean("paidFastForward");

        if (!paidFastForward)
        {
            showChoiceDialog(getString(R.string.app_name), R.string.fast_forward_locked, R.string.shop, R.string.later, new ChoiceDialog()
            {
                @Override
                public void onPositiveChoice()
                {
                    Intent intent = new Intent(BabyActivity.this, ShopActivity.class);
                    startActivity(intent);
                }
            });
        }
        else if (!baby.isNannyHired())
        {
            if (item.isChecked())
            {
                item.setIcon(R.drawable.game_clock_normal);
                baby.updateInterval = 1000;
            }
            else
            {
                item.setIcon(R.drawable.game_clock_fast);
                baby.updateInterval = 100;
            }

            item.setChecked(!item.isChecked());
        }
    }

    /**
     * Attaches a LogsHandler over the baby layout and marks a menu as shown; onScoreChanged keeps
     * it refreshed until it is closed.
     */
    private void showLogs()
    {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
        logsHandler = new LogsHandler(this, rootView, baby);
        setMenuShown(true);
    }

    /**
     * Optionally steps back first, deletes the previous screenshot and, after a 1000 ms delay,
     * captures the baby layout to a file. With the com.twitter.android package installed it sends
     * the image and status text to it. Otherwise it opens the web intent URL, which carries only
     * the text.
     */
    @Override
    public void shareProgress(final boolean stepBack)
    {
        spinner.show();

        if (stepBack)
        {
            onBackPressed();
        }

        destroyBabyState();

        final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The capture replaces currentBabyState, so the file stays until the next share or
                // onDestroy deletes it.
                currentBabyState = ViewUtils.captureView(rootView);
                spinner.dismiss();

                PackageManager pm = getPackageManager();

                Intent launchIntent = pm.getLaunchIntentForPackage("com.twitter.android");
                String status = getBabyStatus();
                Intent intent;

                if (launchIntent != null)
                {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_TEXT, status);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentBabyState));
                    intent.setPackage("com.twitter.android");
                }
                else
                {
                    // The status is URL-encoded with Uri.encode so spaces and symbols survive as
                    // the text query parameter.
                    String url = String.format("https://twitter.com/intent/tweet?text=%s", Uri.encode(status));
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                startActivity(intent);
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The Handler is created on the calling thread's looper; when shareProgress is
                // called on the main thread, runOnUiThread runs the capture at once inside this
                // delayed callback.
                runOnUiThread(runnable);
            }
        }, 1000);
    }

    private void destroyBabyState()
    {
        if (currentBabyState != null)
        {
            FileUtils.deleteFile(currentBabyState);
            currentBabyState = null;
        }
    }

    /**
     * Builds the share text from play time and score. target is timePlayed divided by
     * updateInterval, and diff is 5% of it, truncated. Example: 3,600,000 ms at 1000 gives target
     * 3600 and diff 180. A score of 3500 lies strictly inside 3420..3780 and gets the warning
     * text, 3000 gets the bad text and 4000 the ok text. With target below 20, diff is 0, so a
     * score equal to target gets an empty description.
     */
    private String getBabyStatus()
    {
        long hours = TimeUnit.MILLISECONDS.toHours(baby.timePlayed);
        // minutes is what remains of timePlayed after subtracting the whole hours times
        // Constants.ONE_HOUR.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(baby.timePlayed - (Constants.ONE_HOUR * hours));

        int target = baby.timePlayed / baby.updateInterval;
        int diff = (int) (target * 0.05);

        String description = "";

        if (((target - diff) < baby.score && baby.score < (target + diff)))
        {
            description = getString(R.string.baby_progress_warning);
        }
        else if (baby.score < target)
        {
            description = getString(R.string.baby_progress_bad);
        }
        else if (baby.score > target)
        {
            description = getString(R.string.baby_progress_ok);
        }

        return getString(R.string.baby_status, hours, minutes, baby.getName(), baby.score, description);
    }

    @Override
    protected void onScoreChanged()
    {
        if (logsHandler != null)
        {
            logsHandler.update();
        }
    }

    /**
     * Back does nothing while a nanny is hired or lockback is set. With a menu shown, it scans the
     * layout's children from the last one down to index 1, so the topmost menu_scroll_layout is
     * closed first. Only that one view is closed per press. If no child matches, the press is
     * ignored.
     */
    @Override
    public void onBackPressed()
    {
        isLogsShown = false;

        if (!baby.isNannyHired() && !lockback)
        {
            if (isMenuShown())
            {
                ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
                int childCount = rootView.getChildCount();

                for (int i = childCount - 1; i > 0; i--)
                {
                    View view = rootView.getChildAt(i);

                    if (view.getId() == R.id.menu_scroll_layout)
                    {
                        int resource = R.anim.slide_down;

                        if (view.getTag() == null || !view.getTag().equals(BabyActivity.TAG))
                        {
                            resource = R.anim.slide_right;
                        }

                        // A menu tagged TAG slides down and clears the shown flag. Any other tag
                        // slides right and leaves the flag true, so the screen still counts as
                        // showing a menu after it closes.
                        setMenuShown(view.getTag() == null || !view.getTag().equals(BabyActivity.TAG));
                        hideMenu(view, resource);
                        return;
                    }
                }
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    /**
     * Picks the back and front images for the current place. It is skipped during fast-forward
     * replay and applied once afterwards by onPostExecute. Branch order matters: in-arms cases
     * come first, then night in the room, then a toy in the room, then the location's own images.
     */
    @Override
    protected void setLocationBackground()
    {
        if (!baby.isUpdatesInFastForward())
        {
            RelativeLayout babyLayout = (RelativeLayout) findViewById(R.id.baby_layout);
            ImageView babyCover = (ImageView) findViewById(R.id.baby_cover);

            RelativeLayout body = (RelativeLayout) findViewById(R.id.body_container);

            // When the baby is put down at the playground, lake or garden, the body is hidden.
            if (!baby.inArms() && (baby.getLocation() == Location.PLAYGROUND
                    || baby.getLocation() == Location.LAKE || baby.getLocation() == Location.GARDEN))
            {
                body.setVisibility(View.GONE);
            }
            else
            {
                body.setVisibility(View.VISIBLE);
            }

            ImageView locationBg = (ImageView) findViewById(R.id.location_bg);
            locationBg.setVisibility(View.GONE);

            if (baby.inArms() && baby.getLocation().isOutside())
            {
                locationBg.setVisibility(View.VISIBLE);
                locationBg.setBackgroundResource(R.drawable.location_in_arms_back_outside);
                // In arms at the park, the back image comes from the previous location instead of
                // the park's own.
                if (baby.getLocation() == Location.PARK)
                {
                    babyLayout.setBackgroundResource(baby.getPreviousLocation().getBackBg());
                }
                else
                {
                    babyLayout.setBackgroundResource(baby.getLocation().getBackBg());
                }

                babyCover.setBackgroundResource(R.drawable.location_in_arms_front);

            }
            else if (baby.inArms() && baby.getLocation() == Location.ROOM)
            {
                babyLayout.setBackgroundResource(R.drawable.location_in_arms_back_room);
                babyCover.setBackgroundResource(R.drawable.location_in_arms_front);
            }
            else if (baby.inArms())
            {
                babyLayout.setBackgroundResource(R.drawable.location_in_arms_back);
                babyCover.setBackgroundResource(R.drawable.location_in_arms_front);
            }
            else if (baby.isNight() && baby.getLocation() == Location.ROOM)
            {
                babyLayout.setBackgroundResource(R.drawable.location_night_back);
                babyCover.setBackgroundResource(R.drawable.transparent_bg);
            }
            else if (hasToy() && baby.getLocation() == Location.ROOM)
            {
                babyLayout.setBackgroundResource(R.drawable.location_play_back);
                babyCover.setBackgroundResource(R.drawable.transparent_bg);
            }
            else
            {
                babyLayout.setBackgroundResource(baby.getLocation().getBackBg());
                babyCover.setBackgroundResource(baby.getLocation().getFrontBg());
            }

            setToolbar(baby.getLocation(), baby.inArms());

            final View watchVideo = findViewById(R.id.watch_video);
            // The watch-video button is only visible in the room.
            watchVideo.setVisibility(baby.getLocation() == Location.ROOM ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * TICKLE counts as no toy here, so it never switches the room to the play background.
     */
    private boolean hasToy()
    {
        return baby.getToy() != Toy.NONE && baby.getToy() != Toy.TICKLE;
    }

    @Override
    protected void showActionNotification(int textRes)
    {
        showActionNotification(getString(textRes));
    }

    /**
     * Records an event and shows it briefly. Nothing happens while disableLog is set or the baby
     * is predicting. During replay the log entry is stamped with the simulated date and no view is
     * added. Otherwise a row is added that fades out over 2000 ms after a 1000 ms delay, and
     * EraseAnimation receives the container and row.
     */
    @SuppressLint({"InflateParams", "DefaultLocale"})
    @Override
    protected void showActionNotification(final String text)
    {
        if (!disableLog && !baby.isPredicting())
        {
            Calendar calendar = Calendar.getInstance();

            // The simulated date keeps replayed log entries in order at the time they would have
            // happened, not all at the real current time.
            if (baby.isUpdatesInFastForward())
            {
                calendar.setTimeInMillis(baby.getDateDuringFastForward().getTime());
            }

            Date date = calendar.getTime();

            baby.addLog(new BabyLog(text, date));

            if (!baby.isUpdatesInFastForward())
            {
                RelativeLayout baby_layout = (RelativeLayout) findViewById(R.id.baby_layout);
                final LinearLayout notification_container = (LinearLayout) baby_layout.findViewById(R.id.notification_container);
                View notification = getLayoutInflater().inflate(R.layout.action_notification, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 0);
                notification.setLayoutParams(params);
                notification_container.addView(notification);
                TextView title = (TextView) notification.findViewById(R.id.notification_title);
                title.setText(text);

                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setStartOffset(1000);
                animation.setDuration(2000);
                animation.setAnimationListener(new EraseAnimation(notification_container, notification));
                notification.startAnimation(animation);
            }
        }
    }

    /**
     * Binds the screen to the current baby. It wires the store and every view tagged
     * "toolbar_menu" to ActionClickListener by its view id, and finds the three resource bars. It
     * applies race body images, wear, face, background and location-specific effects, plus the
     * pacifier and diaper state.
     */
    private void initView()
    {
        setTitle(baby.getName());

        ImageButton store = (ImageButton) findViewById(R.id.menu_store);
        store.setOnClickListener(new StoreClickListener());

        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.baby_layout);

        List<View> actions = ControlUtils.findViewsByTag(rootView, "toolbar_menu");

        for (View view : actions)
        {
            ToolbarButton category = ToolbarButton.getToolbarButton(view.getId());
            view.setOnClickListener(new ActionClickListener(category));
        }

        ((TextView) findViewById(R.id.progress_food).findViewById(R.id.progress_title)).setText(R.string.food);
        ((TextView) findViewById(R.id.progress_energy).findViewById(R.id.progress_title)).setText(R.string.energy);
        ((TextView) findViewById(R.id.progress_comfort).findViewById(R.id.progress_title)).setText(R.string.comfort);

        food = (ResourceProgressBar) findViewById(R.id.progress_food).findViewById(R.id.progress_item);
        energy = (ResourceProgressBar) findViewById(R.id.progress_energy).findViewById(R.id.progress_item);
        comfort = (ResourceProgressBar) findViewById(R.id.progress_comfort).findViewById(R.id.progress_item);
        ImageView bodyBackImageView = (ImageView) findViewById(R.id.body_back);
        ImageView bodyFrontImageView = (ImageView) findViewById(R.id.body_front);

        bodyBackImageView.setBackgroundResource(baby.getRace().getBodyBack());
        bodyFrontImageView.setBackgroundResource(baby.getRace().getBodyFront());

        massageHandler = new MassageHandler(this, rootView, bodyBackImageView);

        putWear(baby.getWear());
        setFace();
        setLocationBackground();

        checkBabyLocation(rootView);

        ImageView diaperImageView = (ImageView) findViewById(R.id.diaper);
        diaperImageView.setVisibility(baby.getClothing() == Clothing.DIAPER ? View.VISIBLE : View.INVISIBLE);

        if (baby.hasPacifier())
        {
            initPacifier();
        }

        setDiaper(diaperImageView);
    }

    /**
     * Restores what a location needs when the screen is rebuilt. Bath and changing table hide the
     * menu and remove the cancel button. Their challenge starts only after the first layout pass,
     * so the views have measured sizes. The feeding table starts feeding, and outdoor places start
     * their looping sound.
     */
    private void checkBabyLocation(final ViewGroup rootView)
    {
        if (baby.getLocation() == Location.BATH || baby.getLocation() == Location.CHANGING_TABLE)
        {
            final RelativeLayout menuContainer = (RelativeLayout) rootView.findViewById(R.id.menu_container);
            menuContainer.setVisibility(View.GONE);
            LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
            View cancel = ControlUtils.findViewByTag(bottomMenu, CANCEL_TAG);
            bottomMenu.removeView(cancel);

            // Start the bathing or diaper challenge once the layout has been measured
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    ViewTreeObserver obs = rootView.getViewTreeObserver();
                    // The listener removes itself on the first call, so the challenge is started
                    // once and not on every later layout pass.
                    obs.removeGlobalOnLayoutListener(this);

                    boolean isAccessibilityEnabled = ContextUtils.isAccessibilityEnabled(BabyActivity.this);

                    if (baby.getLocation() == Location.BATH)
                    {
                        // With accessibility services on, bathing is done automatically by
                        // AutoBatheHandler with its sound, instead of the interactive
                        // BatheBabyHandler.
                        if (isAccessibilityEnabled)
                        {
                            autoBatheHandler = new AutoBatheHandler(BabyActivity.this, rootView);
                            playResource(R.raw.bathe);
                        }
                        else
                        {
                            batheHandler = new BatheBabyHandler(BabyActivity.this, rootView);
                        }
                    }
                    else if (baby.getLocation() == Location.CHANGING_TABLE)
                    {
                        changeDiaperChallange();
                    }
                }
            });

            if (baby.getLocation() == Location.BATH)
            {
                showInfoContainer(false);
            }
        }
        else if (baby.getLocation() == Location.FEEDING_TABLE)
        {
            feedingChallange();
        }
        else if (baby.getLocation().isOutside())
        {
            if (baby.getLocation() == Location.LAKE)
            {
                playResource(R.raw.lake, true);
            }
            else if (baby.getLocation() == Location.PLAYGROUND)
            {
                playResource(R.raw.playground, true);
            }
            else if (baby.getLocation() == Location.GARDEN)
            {
                playResource(R.raw.garden, true);
            }
        }
    }

    /**
     * Hides the action menu and spins the loading image for timeout milliseconds. After that the
     * menu is shown again. The listener is cleared before clearAnimation so the looping restart in
     * startAnimation does not fire again.
     */
    @Override
    public void showBabySpinner(int timeout)
    {
        final ImageView spinner = (ImageView) findViewById(R.id.baby_action_spinner);
        final RelativeLayout menuContainer = (RelativeLayout) findViewById(R.id.menu_container);

        menuContainer.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        startAnimation(animation, spinner);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                animation.cancel();
                animation.setAnimationListener(null);

                spinner.clearAnimation();
                spinner.setAnimation(null);
                spinner.setVisibility(View.GONE);
                menuContainer.setVisibility(View.VISIBLE);
            }
        }, timeout);
    }

    @Override
    public Baby getBaby()
    {
        return baby;
    }

    /**
     * The open menu is closed before the alert dialog appears, so the dialog is not shown over an
     * open menu.
     */
    @Override
    public void showErrorMessage(int description, Object[] args)
    {
        closeMenu();
        showNotificationDialog(description, R.string.alert, android.R.string.ok, args);
    }

    /**
     * Releases the helper handlers, removes the pending rate-us check and deletes any shared
     * screenshot file.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        destroy(cryHandler);
        destroy(massageHandler);
        destroy(curveLineHandler);

        cryHandler = null;

        rateUsHandler.removeCallbacks(rateUsRunnable);

        destroyBabyState();
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    /**
     * Acts only when the mood changes. The change is logged unless predicting. Face and crying are
     * updated only outside prediction and replay. VERY_SAD checks crying and any other mood stops
     * it.
     */
    @Override
    protected void setMood(Baby baby, Mood mood, boolean predicting)
    {
        if (baby.getMood() != mood)
        {
            baby.setMood(mood);

            String moodStatus = getString(R.string.mood_status, getString(mood.getNameId()));

            if (!predicting)
            {
                showActionNotification(moodStatus);
            }

            if (!baby.isPredicting() && !baby.isUpdatesInFastForward())
            {
                setFace();

                if (!predicting && baby.getMood() == Mood.VERY_SAD)
                {
                    checkCrying(baby);
                }
                else if (!predicting)
                {
                    stopCrying();
                }
            }
        }
    }

    /**
     * A baby put down outside, at any outdoor location except the park, never cries here. A new
     * CryHandler is created only when the mood is VERY_SAD and none exists; every other case goes
     * to stopCrying.
     */
    @Override
    protected void checkCrying(Baby baby)
    {
        boolean putDownOutside = baby.getLocation().isOutside() && baby.getLocation() != Location.PARK && !baby.inArms();

        if (!putDownOutside && baby.getMood() == Mood.VERY_SAD && cryHandler == null)
        {
            ViewGroup root = (ViewGroup) findViewById(R.id.baby_layout);
            cryHandler = new CryHandler(this, root);
        }
        else
        {
            stopCrying();
        }
    }

    /**
     * Nulling the field after destroy lets checkCrying create a fresh handler next time.
     */
    protected void stopCrying()
    {
        if (cryHandler != null)
        {
            destroy(cryHandler);
            cryHandler = null;
        }
    }

    /**
     * Removes the pacifier from the baby and its handler. The view change goes through
     * runOnUiThread, so it reaches the main thread whatever thread calls this.
     */
    @Override
    protected void giveUpPacifier()
    {
        if (baby.hasPacifier())
        {
            baby.setPacifier(false);
            destroy(pacifierHandler);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ImageView imageView = (ImageView) findViewById(R.id.pacifier);
                    imageView.clearAnimation();
                    imageView.setVisibility(View.GONE);
                }
            });

            showActionNotification(R.string.freedom_of_spech);
        }
    }

    /**
     * Only an awake baby can be massaged. A second massage within 1800000 ms, that is 30 minutes,
     * of the stored date only shows a notice and does not move the date.
     */
    @Override
    public void onMassage()
    {
        if (!baby.isAsleep())
        {
            boolean tooOften = false;

            if (baby.getMassageDate() != null)
            {
                long diff = Calendar.getInstance().getTimeInMillis() - baby.getMassageDate().getTime();

                if (diff <= 1800000)
                {
                    tooOften = true;
                }
            }

            if (tooOften)
            {
                showActionNotification(R.string.dont_need_massage);
            }
            else
            {
                baby.setMassageDate(Calendar.getInstance().getTime());
                showActionNotification(R.string.massage_completed);
            }
        }
    }

    /**
     * Overwrites baby.txt with the full JSON; onStart reads the same file on the load path.
     */
    private void saveBaby()
    {
        String json = JsonUtils.toJson(baby);
        FileUtils.saveToFile(this, "baby.txt", json);
    }

    /**
     * The "<name>_temp.txt" file is the staging copy; saveCurrentProgress or onActivityResult
     * renames it to "<name>.txt" before upload.
     */
    private void saveTempBaby()
    {
        String json = JsonUtils.toJson(baby);
        FileUtils.saveToFile(this, baby.getName() + "_temp.txt", json);
    }

    /**
     * During prediction no dialog can be shown, so only a flag is set on the baby.
     */
    @Override
    protected void saveProgress(Baby baby)
    {
        if (!baby.isPredicting())
        {
            saveBabyProgressNotification(baby);
        }
        else
        {
            baby.setShowSaveNotification(true);
        }
    }

    /**
     * Growth up to SIX_MONTHS leads to the save dialog. Older ages do nothing here. During
     * prediction only a flag is set.
     */
    @Override
    protected void babyDidGrow(Age age, Baby baby)
    {
        if (!baby.isPredicting())
        {
            if (age.getAge() <= Age.SIX_MONTHS.getAge())
            {
                saveProgress(baby);
            }
        }
        else
        {
            baby.setShowGrowNotification(true);
        }
    }

    /**
     * Writes the temp save first, then shows a level-up dialog picked by age from TWO_MONTHS to
     * SIX_MONTHS. For any other age the temp file is still written but no dialog appears. Save
     * uploads, share tweets, and continue shows an ad.
     */
    private void saveBabyProgressNotification(Baby baby)
    {
        saveTempBaby();

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.level_up);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView background = (ImageView) dialog.findViewById(R.id.background);

        if (baby.getAge() == Age.TWO_MONTHS)
        {
            background.setImageResource(R.drawable.level_up_1);
        }
        else if (baby.getAge() == Age.THREE_MONTHS)
        {
            background.setImageResource(R.drawable.level_up_2);
        }
        else if (baby.getAge() == Age.FOUR_MONTHS)
        {
            background.setImageResource(R.drawable.level_up_3);
        }
        else if (baby.getAge() == Age.FIVE_MONTHS)
        {
            background.setImageResource(R.drawable.level_up_4);
        }
        else if (baby.getAge() == Age.SIX_MONTHS)
        {
            background.setImageResource(R.drawable.level_up_5);
        }
        else
        {
            return;
        }

        View save = dialog.findViewById(R.id.save);
        View share = dialog.findViewById(R.id.share);
        View skip = dialog.findViewById(R.id.continue_game);

        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Without a network the dialog stays open, so the player can retry save after
                // reconnecting.
                if (isNetworkAvailable())
                {
                    dialog.dismiss();
                    uploadBabyToServer();
                }
                else
                {
                    noNetworkConnection(null);
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dialog.dismiss();
                adsManager.show();
            }
        });

        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                shareProgress(false);
            }
        });

        // Posted through runOnUiThread so the dialog is shown on the main thread whatever thread
        // reached this point.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
            }
        });
    }

    /**
     * Upload starts only after the temp file is renamed; any other status goes to
     * showProgressStatus.
     */
    private void uploadBabyToServer()
    {
        SaveProgressStatus progressStatus = saveCurrentProgress();

        if (progressStatus != SaveProgressStatus.SUCCESS)
        {
            showProgressStatus(progressStatus);
        }
        else
        {
            spinner.show();
            launchUpload();
        }
    }

    /**
     * Sends the baby's age, name and the encoded content of "<name>.txt", the file produced by the
     * rename; the result arrives in onBabyUploaded.
     */
    private void launchUpload()
    {
        UploadBaby uploadBaby = new UploadBaby();
        uploadBaby.babyAge = BabyUtils.getAge(baby);
        uploadBaby.babyName = baby.getName();
        uploadBaby.file = BabyUtils.encodeBaby(this, baby.getName() + ".txt");

        new UploadBabyAsyncTask(this, false, baby.getName()).execute(uploadBaby);
    }

    /**
     * SUCCESS confirms and shows an ad. NO_MORE_SAVED_ITEMS opens the saves screen. FAILED_TO_SAVE
     * reports an error.
     */
    private void showProgressStatus(SaveProgressStatus status)
    {
        if (status == SaveProgressStatus.SUCCESS)
        {
            showNotificationDialog(R.string.upload_success, R.string.app_name, R.string.ok);
            adsManager.show();
        }
        else if (status == SaveProgressStatus.NO_MORE_SAVED_ITEMS)
        {
            Intent saves = new Intent(this, SavesActivity.class);
            saves.putExtra("savesMode", false);
            // With no free slot, the saves screen opens; returning with RESULT_OK under request
            // code REPLACE_SAVES_RESULT_CODE starts the upload in onActivityResult.
            startActivityForResult(saves, Constants.REPLACE_SAVES_RESULT_CODE);
        }
        else if (status == SaveProgressStatus.FAILED_TO_SAVE)
        {
            showNotificationDialog(R.string.unknown_error, R.string.app_name, R.string.ok);
        }
    }

    /**
     * A save is allowed when the profile has fewer saved babies than getBabySaveItems, or a save
     * with this name already exists and is replaced. Example: three saves with a limit of three
     * and a new name gives NO_MORE_SAVED_ITEMS. The same case with an existing name renames the
     * temp file, giving SUCCESS or FAILED_TO_SAVE by the rename result.
     */
    private SaveProgressStatus saveCurrentProgress()
    {
        CoreApplication coreApplication = (CoreApplication) getApplication();
        UserProfile userProfile = coreApplication.getUserProfile();
        ArrayList<BabySaveItem> babies = userProfile.getBabies();
        boolean containsName = false;

        for (int i = 0; i < babies.size(); i++)
        {
            if (baby.getName().equals(babies.get(i).getName()))
            {
                containsName = true;
            }
        }

        SaveProgressStatus status;

        if (babies.size() < userProfile.getBabySaveItems() || containsName)
        {
            boolean result = FileUtils.rename(this, baby.getName() + "_temp.txt", baby.getName() + ".txt");
            status = result ? SaveProgressStatus.SUCCESS : SaveProgressStatus.FAILED_TO_SAVE;
        }
        else
        {
            status = SaveProgressStatus.NO_MORE_SAVED_ITEMS;
        }

        return status;
    }

    @PostExecute(executeClass = UploadBabyAsyncTask.class)
    public void onBabyUploaded(UploadBabyAsyncTask asyncTask)
    {
        spinner.dismiss();

        BabySaveItemResponse result = asyncTask.getResult();
        // A null result means the upload was queued offline or failed, so only the spinner is dismissed.
        if (result != null)
        {
            CoreApplication coreApplication = (CoreApplication) getApplication();
            UserProfile userProfile = coreApplication.getUserProfile();
            // The server's list replaces the profile's babies and is written back, so the slot
            // check in saveCurrentProgress uses the uploaded state.
            userProfile.setBabies(result.getBabies());
            coreApplication.setUserProfile(userProfile);

            showProgressStatus(SaveProgressStatus.SUCCESS);
        }
    }

    /**
     * The lullaby never breaks; any other toy is removed and the background redrawn, since a room
     * toy changes the background.
     */
    @Override
    protected void breakToy()
    {
        if (baby.getToy() != Toy.LULLABY)
        {
            showActionNotification(R.string.toy_broke);
            baby.giveToy(Toy.NONE);
            setLocationBackground();
        }
    }

    /**
     * Logs a message chosen by clothing, resets urinateAcc to a random value with bounds 100 and
     * 200 and clears the wet-wipe flag. It lowers diaperResource by one while positive, so
     * repeated wetting reaches 0 and shows the line effect.
     */
    @Override
    protected void urinate(Baby baby)
    {
        if (baby.getClothing() != Clothing.NAKED)
        {
            showActionNotification(R.string.diaper_not_fresh);
        }
        else
        {
            showActionNotification(R.string.change_diaper_message);
        }

        baby.urinateAcc = RandomUtils.randomDouble(100, 200);
        baby.setUsedWetWipe(false);

        if (baby.diaperResource > 0)
        {
            setDiaperResource(baby, baby.diaperResource - 1);
        }
    }

    /**
     * Unlike urinate, this empties the diaper resource at once and resets both accumulators and
     * both hygiene flags.
     */
    @Override
    protected void defecate(Baby baby)
    {
        showActionNotification(R.string.what_thats_smell);
        baby.urinateAcc = RandomUtils.randomDouble(100, 200);
        baby.defecateAcc = RandomUtils.randomDouble(100, 200);
        setDiaperResource(baby, 0);
        baby.setUsedWetWipe(false);
        baby.setUsedDustingPowder(false);
    }

    /**
     * The value is stored always, but the line effect changes only outside replay; onPostExecute
     * calls this again with the final value to sync the view.
     */
    @Override
    protected void setDiaperResource(Baby baby, int resource)
    {
        baby.diaperResource = resource;

        if (!baby.isUpdatesInFastForward())
        {
            if (resource == 0 && curveLineHandler == null)
            {
                RelativeLayout body = (RelativeLayout) findViewById(R.id.body_container);
                curveLineHandler = new CurveLineHandler(this, body);
            }
            else if (resource != 0 && curveLineHandler != null)
            {
                destroy(curveLineHandler);
                curveLineHandler = null;
            }
        }
    }

    /**
     * The explanation dialog is shown only on the first press. The preference is set before the
     * answer, so later presses earn credits directly even after a "no".
     */
    private void watchVideo()
    {
        boolean dontShowDialog = CoreApplication.getPreferences().getBoolean("dontShowWatchVideoDialog");

        if (dontShowDialog)
        {
            earnCredits();
        }
        else
        {
            CoreApplication.getPreferences().setBoolean("dontShowWatchVideoDialog", true);

            ChoiceDialog dialog = new ChoiceDialog()
            {
                @Override
                public void onPositiveChoice()
                {
                    earnCredits();
                }
            };
            showChoiceDialog(R.string.app_name, R.string.watch_video_dialog, R.string.yes, R.string.no, dialog);
        }
    }

    /**
     * Returning from the saves screen with RESULT_OK renames the temp save and uploads; the rename
     * result is not checked on this path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REPLACE_SAVES_RESULT_CODE && resultCode == RESULT_OK)
        {
            FileUtils.rename(this, baby.getName() + "_temp.txt", baby.getName() + ".txt");
            spinner.show();
            launchUpload();
        }
    }

    /**
     * One tick of the sound loop, always rescheduled. Asleep or with a pacifier it just waits 1000
     * ms. With mood NORMAL or better and no silence left, silence is drawn: when randomInt(10)
     * returns 5 or more it becomes randomInt(120)+5 ticks, otherwise 0. A worse mood clears
     * silence, so sounds can come every tick.
     */
    private void playSound()
    {
        int startDelay = 1000;

        if (!baby.isAsleep() && !baby.hasPacifier())
        {
            if (baby.getMood().getIndex() >= Mood.NORMAL.getIndex())
            {
                if (silenceTicks == 0)
                {
                    silenceTicks = RandomUtils.randomInt(10) >= 5 ? RandomUtils.randomInt(120) + 5 : 0;
                }
                else
                {
                    silenceTicks--;
                }
            }
            else
            {
                silenceTicks = 0;
            }

            if (silenceTicks == 0)
            {
                int soundId = getSoundByMood(baby.getMood());

                // A picked clip equal to the last one is skipped. A new clip delays the next tick
                // by playResource's return value plus 1000 ms.
                if (soundId != moodSoundId)
                {
                    moodSoundId = soundId;

                    startDelay = playResource(soundId) + startDelay;
                }
            }

            startSoundTimer(startDelay);
        }
        else
        {
            startSoundTimer(startDelay);
        }
    }

    /**
     * Creates the handler and runnable on first use; every call posts one run, and playSound posts
     * the next, which keeps the loop going until onStop removes it.
     */
    @Override
    protected void startSoundTimer(int startDelay)
    {
        if (soundTimer == null)
        {
            soundTimer = new Handler();

            soundTimerRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    playSound();
                }
            };
        }

        soundTimer.postDelayed(soundTimerRunnable, startDelay);
    }

    /**
     * Builds a raw resource name from a mood prefix and a random number, such as "happy_7", and
     * resolves it by name. getIdentifier returns 0 when no resource has that name.
     */
    @Override
    protected int getSoundByMood(Mood mood)
    {
        String nameRes = null;

        if (mood == Mood.NORMAL)
        {
            nameRes = String.format("babble_%s", RandomUtils.randomInt(8) + 1);
        }
        else if (mood == Mood.SAD || mood == Mood.VERY_SAD)
        {
            nameRes = String.format("cry_%s", RandomUtils.randomInt(12) + 1);
        }
        else if (mood == Mood.HAPPY)
        {
            nameRes = String.format("happy_%s", RandomUtils.randomInt(15) + 1);
        }
        else if (mood == Mood.VERY_HAPPY)
        {
            nameRes = String.format("laugh_%s", RandomUtils.randomInt(4) + 1);
        }

        return getResources().getIdentifier(nameRes, "raw", getPackageName());
    }

    @Override
    protected void setBabyAge(Age age)
    {
        ImageView babyAge = (ImageView) findViewById(R.id.baby_age);
        babyAge.setImageResource(age.getImageId());
    }

    /**
     * Shows how far the current play day has gone. For example, timePlayed 43,200,000 ms gives
     * 43,200,000 / 86,400,000 = 0.5, so the circle shows 50.
     */
    @Override
    protected void updateAgeGraph()
    {
        int millsInDay = 1000 * 60 * 60 * 24;
        int age = baby.timePlayed % millsInDay;
        float value = (float) age / (float) millsInDay;
        CircleAge circleAge = (CircleAge) findViewById(R.id.circle);
        circleAge.setProgress(value * 100);
    }

    /**
     * Replays the time between the freeze date and now. Before running it switches the baby into
     * fast-forward mode, and afterwards it restores the views and resumes normal updates.
     */
    private class UpdateBabyAsyncTask extends AsyncTask<Long, Void, Integer>
    {
        private long diff;
        private boolean sleep;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            spinner.show();

            Date now = Calendar.getInstance().getTime();
            // diff is the frozen gap in milliseconds. Clearing the freeze date afterwards means a
            // second unfreeze does not replay the same gap.
            diff = now.getTime() - baby.getFreezeDate().getTime();

            // The simulated clock starts at the freeze date, so replayed log entries are stamped
            // with the time they would have happened.
            baby.setDateDuringFastForward(baby.getFreezeDate());
            baby.setUpdatesInFastForward(true);
            baby.setFreezeDate(null);

            findViewById(R.id.circle).setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Long... objects)
        {
            // Remembers whether the baby was asleep before replay, so onPostExecute restarts the
            // sleep effect only if it slept throughout.
            sleep = baby.isAsleep();

            // Each step advances by updateInterval until diff is covered, stopping early on a win
            // or a broken game. For example, a 60,000 ms gap takes 60 update calls at 1000 and 600
            // at 100.
            for (double i = 0; i < diff && !baby.isWon() && !baby.isBroken(); i += baby.updateInterval)
            {
                update();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            // Only a running game that was asleep before and after replay gets a new SleepHandler;
            // fallAsleep during replay does not build one while the flags are set.
            if (!baby.isWon() && !baby.isBroken())
            {
                if (sleep && baby.isAsleep())
                {
                    RelativeLayout eyesContainer = (RelativeLayout) findViewById(R.id.eyes_container);
                    RelativeLayout root = (RelativeLayout) findViewById(R.id.baby_layout);
                    sleepHandler = new SleepHandler(BabyActivity.this, root, eyesContainer);
                }
            }

            findViewById(R.id.circle).setVisibility(View.VISIBLE);
            setBabyAge(baby.getAge());
            updateAgeGraph();
            // Fast-forward is switched off before the face, background, crying and diaper calls,
            // since those skip their view work while it is on.
            baby.setUpdatesInFastForward(false);
            spinner.dismiss();
            setFace();
            setLocationBackground();

            if (!baby.isAsleep())
            {
                checkCrying(baby);
            }

            setDiaperResource(baby, baby.diaperResource);

            checkNanny();
            scheduleUpdate();
            checkWinAndBroken();
        }
    }

    /**
     * Routes a toolbar button press. GAME-type buttons open their item menu for the baby. Other
     * buttons call their handler through ReflectionUtils and, with a positive cooldown, block the
     * menu for cooldown seconds with the spinner and a rustle sound.
     */
    private class ActionClickListener implements View.OnClickListener
    {
        private ToolbarButton toolbarButton;

        public ActionClickListener(ToolbarButton category)
        {
            this.toolbarButton = category;
        }

        @Override
        public void onClick(View v)
        {
            List<ToolbarButton> gameButtons = ToolbarButton.getButtons(ToolbarType.GAME);

            if (gameButtons.contains(toolbarButton))
            {
                openToolbarMenu();
            }
            else
            {
                ReflectionUtils.callToolbarHandler(BabyActivity.this, toolbarButton);

                if (toolbarButton.getCooldown() > 0)
                {
                    showBabySpinner(toolbarButton.getCooldown() * 1000);
                    playResource(R.raw.rustle_cloth);
                }
            }
        }

        private void openToolbarMenu()
        {
            showMenu(com.galtetra.enums.MenuItem.getItemsByCategory(toolbarButton, baby), true);
        }
    }

    private class StoreClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showStoreMenu();
        }
    }

    /**
     * Restarting the animation in onAnimationEnd makes it loop until the listener is removed, as
     * showBabySpinner does when its timeout passes.
     */
    private void startAnimation(final Animation animation, final ImageView view)
    {
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.startAnimation(animation);
            }
        });

        view.startAnimation(animation);
    }
}
