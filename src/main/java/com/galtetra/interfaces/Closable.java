/*
 * Single-method contract for objects that can be closed.
 */
package com.galtetra.interfaces;

public interface Closable {
    void close();
}
