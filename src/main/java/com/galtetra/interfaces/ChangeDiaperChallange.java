package com.galtetra.interfaces;

import android.app.Activity;

/**
 * Host of the diaper challenge, told of each diaper move and tool used.
 */
public interface ChangeDiaperChallange {

    Activity getActivity();

    void onMoveDiaperLeft(boolean b);

    void onMoveDiaperRight(boolean b);

    void onMoveDiaperAway();

    int playResource(int studyTaskId);

    void stopPlaying(Integer babySoundId);

    void completeDiaperChallange();

    void usedDusting();

    void usedNapkin();
}
