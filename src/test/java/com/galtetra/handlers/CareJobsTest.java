package com.galtetra.handlers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.PaidStore;
import com.galtetra.Host;
import com.galtetra.activities.BabyActivity;
import com.galtetra.activities.GameMenuActivity;
import com.galtetra.activities.GameSettingsActivity;
import com.galtetra.activities.LoginActivity;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CareJobsTest {

    @Before
    public void setUp() {
        Host.setUp();
        // A looping player doubles its pending events each period under Robolectric; a long one stays few.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    @After
    public void tearDown() {
        PaidStore.reset();
        Host.tearDown();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private BabyActivity baby(boolean levelTwo) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.skip_registration).performClick();
        Host.settle();
        GameMenuActivity menu = follow(login, GameMenuActivity.class);
        Host.settle();
        menu.findViewById(R.id.menu_new_game).performClick();
        GameSettingsActivity settings = follow(menu, GameSettingsActivity.class);
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Ann");
        if (levelTwo) {
            settings.findViewById(R.id.level_two).performClick();
        }
        settings.findViewById(R.id.continue_btn).performClick();
        BabyActivity baby = follow(settings, BabyActivity.class);
        idle(1500);
        return baby;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-")
                + " tag=" + v.getTag() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), ind + "  ");
            }
        }
    }

    private static ViewGroup root(BabyActivity a) {
        return (ViewGroup) a.findViewById(R.id.baby_layout);
    }

    /** Opens a toolbar menu and taps the row titled by title. */
    private static void menu(BabyActivity a, int toolbar, int title) {
        a.findViewById(toolbar).performClick();
        idle(50);
        String text = a.getString(title);
        View row = find(root(a), text);
        if (row == null) throw new AssertionError("no row " + text + " in " + Host.visibleTexts(a));
        ((View) row.getParent()).performClick();
        idle(50);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.getId() == R.id.menu_item && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private long downTime;

    private void touch(BabyActivity a, int action, float x, float y) {
        if (action == android.view.MotionEvent.ACTION_DOWN) downTime = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        root(a).dispatchTouchEvent(e);
        e.recycle();
        idle(20);
    }

    /** Picks up drag, and moves it so that its point at fraction (fx, fy) lies on (x, y). */
    private void drag(BabyActivity a, View drag, double fx, double fy, int x, int y) {
        touch(a, android.view.MotionEvent.ACTION_DOWN, drag.getLeft() + drag.getWidth() / 2f, drag.getTop() + 3);
        touch(a, android.view.MotionEvent.ACTION_MOVE, (float) (x - drag.getWidth() * fx + drag.getWidth() / 2.0), (float) (y - drag.getHeight() * fy + drag.getHeight() / 2.0));
    }

    private static void anim(View v) {
        if (v.getAnimation() != null) System.out.println("ANIM " + v + " " + v.getTag() + " " + v.getAnimation());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) anim(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void exploreMood() {
        long t = System.nanoTime();
        BabyActivity a = baby(false);
        System.out.println("start took " + (System.nanoTime() - t) / 1000000);
        for (int i = 0; i < 6; i++) {
            com.galtetra.entities.Baby b = a.getBaby();
            System.out.println("MOOD " + b.getMood() + " food " + a.getFoodLevel() + " comfort " + b.comfortAcc + " hyg " + b.hygieneAcc + " health " + b.healthAcc + " night " + b.isNight() + " took " + (System.nanoTime() - t) / 1000000);
            idle(1000);
        }
    }

    @Test
    public void exploreTime() {
        BabyActivity a = baby(false);
        long t = System.nanoTime();
        com.galtetra.entities.Baby b = a.getBaby();
        while (b.tiredAcc < 99.5) idle(10000);
        try {
            Class<?> l = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
            Object proxy = java.lang.reflect.Proxy.newProxyInstance(l.getClassLoader(), new Class<?>[] {l}, (pr, m, args) -> {
                if (m.getName().equals("onClockAdvanced") && ((java.time.Duration) args[0]).toMillis() > 5000) new Throwable("JUMP " + args[0]).printStackTrace(System.out);
                return null;
            });
            java.lang.reflect.Method add = org.robolectric.shadows.ShadowPausedSystemClock.class.getDeclaredMethod("addListener", l);
            add.setAccessible(true);
            add.invoke(null, proxy);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < 40; i++) {
            int before = b.timePlayed;
            long up = android.os.SystemClock.uptimeMillis();
            idle(1000);
            System.out.println("1 s: ticks " + (b.timePlayed - before) / 1000 + " clock " + (android.os.SystemClock.uptimeMillis() - up) + " tired " + b.tiredAcc + " sleep " + b.sleepAcc + " asleep " + b.isAsleep() + " logs " + b.getLogs().size());
            if (b.timePlayed - before > 5000) {
                for (com.galtetra.entities.BabyLog l : a.getBaby().getLogs()) System.out.println("LOG " + l.getTitle());
                break;
            }
        }
    }

    @Test
    public void exploreFeed() {
        BabyActivity a = baby(false);
        menu(a, R.id.menu_care, R.string.feed_baby);
        dump(root(a), "");
        View table = root(a).findViewWithTag("feedingView");
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) table.findViewById(R.id.feeding);
        System.out.println("slots " + list.getChildCount());
        list.getChildAt(0).performClick();
        idle(50);
        ((android.widget.CheckBox) root(a).findViewById(R.id.warm_button)).performClick();
        anim(root(a));
        long t = System.nanoTime();
        for (int i = 0; i < 20; i += 5) {
            com.galtetra.entities.Baby b = a.getBaby();
            System.out.println("MOOD " + b.getMood() + " food " + a.getFoodLevel() + " comfort " + b.comfortAcc + " loc " + b.getLocation() + " took " + (System.nanoTime() - t) / 1000000);
            idle(5000);
        }
        ((android.widget.CheckBox) root(a).findViewById(R.id.warm_button)).performClick();
        idle(50);
        System.out.println(Host.visibleTexts(a));
        root(a).findViewById(R.id.warmup_device).performClick();
        idle(50);
        dump(root(a), "");
        View bottle = root(a).findViewWithTag("foodBabyTag");
        View face = a.findViewById(R.id.face);
        android.graphics.Rect mouth = com.galtetra.utils.BabyUtils.getMouseRect(face);
        System.out.println("mouth " + mouth);
        drag(a, bottle, 5.0 / 7, 0, mouth.centerX(), mouth.centerY());
        System.out.println("food " + a.getBaby().getFood() + " " + a.getFoodLevel());
        idle(3000);
        touch(a, android.view.MotionEvent.ACTION_MOVE, 200, 100);
        System.out.println("food " + a.getBaby().getFood() + " " + a.getFoodLevel());
        drag(a, bottle, 5.0 / 7, 0, mouth.centerX(), mouth.centerY());
        touch(a, android.view.MotionEvent.ACTION_UP, mouth.centerX(), mouth.centerY());
        for (com.galtetra.entities.BabyLog l : a.getBaby().getLogs()) System.out.println("LOG " + l.getTitle());
        System.out.println(Host.visibleTexts(a));
        System.out.println("food " + a.getBaby().getFood() + " " + a.getFoodLevel() + " justAte " + a.getBaby().justAte() + " loc " + a.getBaby().getLocation());
    }
}
