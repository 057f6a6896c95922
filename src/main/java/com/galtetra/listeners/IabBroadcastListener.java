/*
 * Single callback invoked when a broadcast has been received.
 */
package com.galtetra.listeners;

public interface IabBroadcastListener {

    void receivedBroadcast();
}
