package com.galtetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.PaidStore;
import com.galtetra.purchase.PurchaseManager;
import com.galtetra.stub.GameServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric, for the start and the tests: the stand-in server on loopback
 * (DataLoader's nursery.server setting points at it), a playable media for every sound, an
 * accelerometer, a billing helper of its own for each test's application, and server tasks run in
 * turn so that the main looper can be settled.
 */
public final class Host {

    private static GameServer server;

    private Host() {
    }

    /** Starts a fresh stand-in server and sets up the device; returns the server. */
    public static GameServer setUp() {
        tearDown();
        server = new GameServer();
        try {
            System.setProperty("nursery.server", server.start());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        // The billing helper is static and set up once per process; each test's application
        // starts its own, as a fresh process would.
        try {
            Field helper = PurchaseManager.class.getDeclaredField("iabHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
        app.getPurchaseManager().init(app);
        return server;
    }

    /** Stops the server and brings back what tests may change: the unpaid store, named play. */
    public static void tearDown() {
        PaidStore.reset();
        CoreApplication.setSkipRegistration(false);
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("nursery.server");
    }

    /** Runs what is due on the main looper. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity as the system would for this intent, and settles. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that another one started last, which must be of this type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Clicks a view of an activity, and settles. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The message of the latest alert dialog. */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The texts of the visible TextViews (buttons included) of an activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
