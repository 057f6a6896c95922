/*
 * Host contract for the diaper task: activity access, diaper move and removal events, sound play
 * and stop, completion, and dusting and napkin use.
 */
package com.galtetra.interfaces;

import android.app.Activity;

public interface ChangeDiaperChallange {

    Activity getActivity();

    void onMoveDiaperLeft(boolean movedRight);

    void onMoveDiaperRight(boolean movedLeft);

    void onMoveDiaperAway();

    int playResource(int resourceId);

    void stopPlaying(Integer babySoundId);

    void completeDiaperChallange();

    void usedDusting();

    void usedNapkin();
}
