/*
 * Host contract for follow-us actions on three social networks, plus a context.
 */
package com.galtetra.interfaces;

import android.content.Context;

public interface FollowUs {

    Context getContext();

    void followUsTwitter();

    void followUsYoutube();

    void followUsFacebook();
}
