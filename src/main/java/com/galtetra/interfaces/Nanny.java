/*
 * Host contract giving a context and a way to dismiss the nanny.
 */
package com.galtetra.interfaces;

import android.content.Context;

public interface Nanny {

    Context getContext();

    void dismissNanny();
}
