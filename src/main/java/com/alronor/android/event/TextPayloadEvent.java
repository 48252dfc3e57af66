/*
 * Plain event object wrapping a single public, mutable string payload set by the constructor.
 */
package com.alronor.android.event;

public class TextPayloadEvent {

    public String payload;

    public TextPayloadEvent(String payload) {
        this.payload = payload;
    }
}
