/*
 * Single-method contract for anything that can be cancelled.
 */
package com.galtetra.interfaces;

public interface Cancelable {
    void cancel();
}
