/*
 * Shake callbacks; BurpEventListener turns onShake into a burp and ignores onShakeOnce.
 */
package com.galtetra.interfaces;

public interface Shake {
    void onShake();

    void onShakeOnce();
}
