/*
 * Host contract for preparing a feed: it takes temperature, water amount and feed type, starts
 * warming, plays and stops sounds, warns of sickness and supplies a context.
 */
package com.galtetra.interfaces;

import android.content.Context;

import com.galtetra.enums.FeedType;
import com.galtetra.enums.Temperature;

public interface FeedAction {
    void onPrepareFeeding(Temperature temperature, int water, FeedType type);

    int playResource(int resourceId, boolean background);

    void sicknessWarn(String property, int messageId);

    void startWarming();

    Context getContext();

    void stopPlaying(Integer babySoundId);
}
