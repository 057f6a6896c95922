package com.galtetra.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.galtetra.Host;
import com.galtetra.entities.Baby;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameCourseTest {

    private ActivityController<BabyActivity> controller;

    @Before
    public void setUp() {
        Host.setUp();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    private BabyActivity newGame() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.skip_registration).performClick();
        Host.settle();
        GameSettingsActivity settings = Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Tom");
        settings.findViewById(R.id.continue_btn).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        controller = Robolectric.buildActivity(BabyActivity.class, intent).setup();
        Host.settle();
        return controller.get();
    }

    private String queue() {
        try {
            java.util.Map<String, Integer> m = new java.util.TreeMap<>();
            Object q = Looper.getMainLooper().getQueue();
            java.lang.reflect.Field f = q.getClass().getDeclaredField("mMessages");
            f.setAccessible(true);
            android.os.Message msg = (android.os.Message) f.get(q);
            java.lang.reflect.Field nf = android.os.Message.class.getDeclaredField("next");
            nf.setAccessible(true);
            while (msg != null) {
                String k = msg.getCallback() != null ? msg.getCallback().getClass().getName() : String.valueOf(msg.getTarget());
                m.merge(k, 1, Integer::sum);
                msg = (android.os.Message) nf.get(msg);
            }
            return m.toString();
        } catch (Exception e) { return e.toString(); }
    }

    @Test
    public void explore() {
        BabyActivity activity = newGame();
        Baby baby = activity.getBaby();
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        System.out.println("hunger " + baby.hungerAcc + " tired " + baby.tiredAcc + " score " + baby.score + " t " + baby.timePlayed + " dur " + baby.gameDuration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("hunger " + baby.hungerAcc + " tired " + baby.tiredAcc + " score " + baby.score + " t " + baby.timePlayed + " mood " + baby.getMood());
        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("menu " + menu);
        baby.tiredAcc = 99.99;
        for (int k = 0; k < 20; k++) {
        long t0 = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        System.out.println("30s took " + (System.currentTimeMillis() - t0) + " asleep " + baby.isAsleep() + " tired " + baby.tiredAcc + " sleep " + baby.sleepAcc + " logs " + baby.getLogs().size() + " mood " + baby.getMood());
        }
        long t0 = System.currentTimeMillis();
        System.out.println("hour took " + (System.currentTimeMillis() - t0) + " hunger " + baby.hungerAcc + " tired " + baby.tiredAcc + " score " + baby.score + " t " + baby.timePlayed + " mood " + baby.getMood() + " dialog " + ShadowDialog.getLatestDialog());
    }
}
