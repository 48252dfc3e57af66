/*
 * Holds one code string, set in the constructor and never changed, since no setter exists.
 */
package com.alronor.base.event;

/**
 * Event holding the code of a finished third-party sign-in.
 */
public class AuthEvent {

    private String code;

    public AuthEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
