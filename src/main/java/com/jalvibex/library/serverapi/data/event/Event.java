/*
 * Holds only the timestamp that cutoff checks compare against.
 */
package com.jalvibex.library.serverapi.data.event;

public class Event {
    public long timestamp;
}
