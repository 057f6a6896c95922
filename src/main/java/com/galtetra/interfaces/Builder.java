/*
 * Single-method contract for objects that perform a build step on demand.
 */
package com.galtetra.interfaces;

public interface Builder {

    void build();
}
