/*
 * Plain event object wrapping a single public, mutable string payload set by the constructor.
 */
package com.alronor.android.event;

public class IdPayloadEvent {

    public String payload;

    public IdPayloadEvent(String payload) {
        this.payload = payload;
    }
}
