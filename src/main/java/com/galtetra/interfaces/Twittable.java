/*
 * Contract for sharing progress, told whether ads were purchased, plus a context.
 */
package com.galtetra.interfaces;

import android.content.Context;

public interface Twittable {
    void shareProgress(boolean adsPurchased);

    Context getContext();
}
