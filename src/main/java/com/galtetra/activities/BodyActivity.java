/*
 * Draws the baby's body on screen from the inherited baby state by building drawable names from
 * its race, mood, gender and age, and looking them up by name in the app package. setFace() lays
 * down the face, emotion and haircut layers, then either starts the eye animation with blinkEyes()
 * or shows fixed closed eyes with stopBlinkingEyes(). putWear() and setInDiaper() show or hide the
 * clothing, hat, hair and diaper layers, and setInDiaper() also updates the baby's clothing state.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.galtetra.entities.Wear;
import com.galtetra.enums.Age;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.DiaperType;
import com.galtetra.enums.Mood;
import com.galtetra.utils.BabyUtils;
import com.pelvelix.R;

/**
 * Base class for screens where baby's body is presented.
 *
 */
public abstract class BodyActivity extends NotificationActivity {
    /**
     * This method set baby's face.
     * Also start or stop blinking eyes if needed.
     */
    @Override
    @SuppressLint("DefaultLocale")
    protected void setFace() {

        // Sleep overrides mood, so a sleeping baby always gets the "sleep" emotion and the mood is
        // not used for these layers.
        String ethnicity = baby.getRace().name().toLowerCase();
        String emotion = (baby.isAsleep()) ? "sleep" : baby.getMood().toString().toLowerCase();
        String gender = baby.getGender().name().toLowerCase();

        ImageView faceImg = (ImageView) findViewById(R.id.face);
        ImageView emotionImg = (ImageView) findViewById(R.id.emotion);
        ImageView haircutImg = (ImageView) findViewById(R.id.haircut);

        // Face and emotion are keyed by the age range string, while the haircut uses the numeric
        // age. For example, with a race constant FOO, mood SAD and range r, the emotion name
        // becomes "emotion_foo_sad_r".
        String ageStr = BabyUtils.getAgeRange(baby);
        String faceResTitle = String.format("face_%s_%s", ethnicity, ageStr);
        String emoResTitle = String.format("emotion_%s_%s_%s", ethnicity, emotion, ageStr);
        String hairResTitle = String.format("haircut_%s_%s_age_%s", ethnicity, gender, baby.getAge().getAge());

        // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
        // clears the background, so a missing asset leaves that layer blank.
        faceImg.setBackgroundResource(getResources().getIdentifier(faceResTitle, "drawable", getPackageName()));
        emotionImg.setBackgroundResource(getResources().getIdentifier(emoResTitle, "drawable", getPackageName()));
        haircutImg.setBackgroundResource(getResources().getIdentifier(hairResTitle, "drawable", getPackageName()));

        // A very sad or sleeping baby gets still, closed eyes. Every other mood rebuilds and
        // restarts the blinking animation each time setFace() runs.
        if (baby.getMood() == Mood.VERY_SAD || baby.isAsleep()) {
            stopBlinkingEyes();
        } else {
            blinkEyes();
        }
    }

    /**
     * This method create blinking eyes
     */
    @Override
    @SuppressLint("DefaultLocale")
    protected void blinkEyes() {

        ImageView eyesImg = (ImageView) findViewById(R.id.eyes);
        // create blinking eyes
        String emotion = baby.getMood().toString().toLowerCase();
        String closed;
        String opened;

        // Babies up to FOUR_MONTHS share mood-independent eyes unless SAD. Sad or older babies get
        // mood-specific names, such as "eyes_foo_sad_open_r".
        if (baby.getAge().getAge() <= Age.FOUR_MONTHS.getAge() && baby.getMood() != Mood.SAD) {
            opened = String.format("eyes_%s_open_%s", baby.getRace().name().toLowerCase(), BabyUtils.getAgeRange(baby));
            closed = String.format("eyes_%s_closed_%s", baby.getRace().name().toLowerCase(), BabyUtils.getAgeRange(baby));
        } else {
            opened = String.format("eyes_%s_%s_open_%s", baby.getRace().name().toLowerCase(), emotion, BabyUtils.getAgeRange(baby));
            closed = String.format("eyes_%s_%s_closed_%s", baby.getRace().name().toLowerCase(), emotion, BabyUtils.getAgeRange(baby));
        }

        int openedId = getResources().getIdentifier(opened, "drawable", getPackageName());
        int closedId = getResources().getIdentifier(closed, "drawable", getPackageName());

        // A new animation is built on every call and replaces whatever background the eyes view
        // had before.
        AnimationDrawable animationList = new AnimationDrawable();
        Drawable dr1 = ContextCompat.getDrawable(getActivity(), openedId);
        Drawable dr2 = ContextCompat.getDrawable(getActivity(), closedId);

        addFrames(animationList, dr1, dr2, 1500, 200);

        eyesImg.setBackgroundDrawable(animationList);

        final AnimationDrawable animation = (AnimationDrawable) eyesImg.getBackground();

        // The Handler is tied to the calling thread. The start is delayed 100 ms so the new
        // background is in place first, and setOneShot(false) makes the open and closed frames
        // loop.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.setOneShot(false);
                animation.start();
            }
        }, 100);
    }

    /**
     * This method stop continuous eyes blinking.
     */
    @SuppressLint("DefaultLocale")
    protected void stopBlinkingEyes() {
        ImageView eyesImg = (ImageView) findViewById(R.id.eyes);
        String closed;
        String emotion;
        // Only a running animation needs stopping. A static background from an earlier call is
        // simply replaced below.
        if (eyesImg.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) eyesImg.getBackground();
            animation.stop();
        }

        emotion = (baby.isAsleep()) ? "sleep" : baby.getMood().toString().toLowerCase();

        // Unlike blinkEyes(), babies up to FOUR_MONTHS always get mood-independent closed eyes
        // here, even when SAD. Older babies use the mood, or "sleep" when asleep.
        if (baby.getAge().getAge() <= Age.FOUR_MONTHS.getAge()) {
            closed = String.format("eyes_%s_closed_%s", baby.getRace().name().toLowerCase(), BabyUtils.getAgeRange(baby));
        } else {
            closed = String.format("eyes_%s_%s_closed_%s", baby.getRace().name().toLowerCase(), emotion, BabyUtils.getAgeRange(baby));
        }
        int closedId = getResources().getIdentifier(closed, "drawable", getPackageName());
        eyesImg.setBackgroundResource(closedId);
    }

    /**
     * Method to decide which clothes baby should wear.
     *
     * @param wear wear type
     */
    @Override
    protected void putWear(Wear wear) {
        ImageView clothingBack = (ImageView) findViewById(R.id.clothing_back);
        ImageView clothingFront = (ImageView) findViewById(R.id.clothing_front);
        ImageView hat = (ImageView) findViewById(R.id.hat);
        // Because isWear is false whenever wear is null, the && on the hat line never reads
        // wear.hat from a null wear.
        boolean isWear = (baby.getClothing() == Clothing.WEAR && wear != null);
        clothingBack.setVisibility(isWear ? View.VISIBLE : View.GONE);
        clothingFront.setVisibility(isWear ? View.VISIBLE : View.GONE);
        hat.setVisibility(isWear && wear.hat != 0 ? View.VISIBLE : View.GONE);

        View hair = findViewById(R.id.haircut);
        // Hair visibility depends only on wear, not on the clothing state: it is hidden exactly
        // when wear is non-null and has a hat resource.
        hair.setVisibility(wear == null || wear.hat == 0 ? View.VISIBLE : View.GONE);

        if (isWear) {
            clothingBack.setBackgroundResource(wear.back);
            clothingFront.setBackgroundResource(wear.front);
            // A hat value of 0 clears the hat background, which matches the hat view being hidden
            // above.
            hat.setBackgroundResource(wear.hat);
        }
    }

    /**
     * Method used to put a diaper on the baby or to take it off (leaving the baby naked).
     *
     * @param inDiaper true to put a diaper on, false to take it off
     */
    @Override
    protected void setInDiaper(boolean inDiaper) {
        ImageView diaper = (ImageView) findViewById(R.id.diaper);
        if (inDiaper) {
            // After a wet wipe, the diaper resource is set to 3 with a positive notice. Otherwise,
            // a zero diaperResource triggers the warning. In both cases the diaper is then put on.
            if (baby.usedWetWipe()) {
                setDiaperResource(baby, 3);
                showActionNotification(R.string.new_diaper_feels_nice);
            } else if (baby.diaperResource == 0) {
                showActionNotification(R.string.new_diaper_smth_wrong);
            }

            baby.setClothing(Clothing.DIAPER, null);
            diaper.setVisibility(View.VISIBLE);
            setDiaper(diaper);
        } else {
            // Taking the diaper off also resets the dusting-powder flag, so powder has to be used
            // again after the next change.
            showActionNotification(R.string.old_diaper_away);
            baby.setUsedDustingPowder(false);
            baby.setClothing(Clothing.NAKED, null);
            diaper.setVisibility(View.GONE);
        }
    }

    /**
     * Set diaper
     *
     * @param diaper diaper view
     */
    protected void setDiaper(ImageView diaper) {
        // Only PREMIUM gets the premium image; every other diaper type shares the default one.
        boolean bigDiaper = baby.getDiaperType() == DiaperType.PREMIUM;
        diaper.setBackgroundResource(bigDiaper ? R.drawable.diaper_challenge_premium : R.drawable.diaper_challenge);
    }
}
