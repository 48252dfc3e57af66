/*
 * Carries a single reason string, fixed in the constructor; getValue is its only accessor.
 */
package com.alronor.base.event;

/**
 * Asks open pages to finish; the value tells why ("TERMINATE": the session ended).
 */
public class FinishEvent {

    private String value;

    public FinishEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
