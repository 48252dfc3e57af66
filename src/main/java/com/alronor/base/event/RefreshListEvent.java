/*
 * Carries one list type string, set once in the constructor and exposed only through getListType.
 */
package com.alronor.base.event;

/**
 * Asks the lists of one list type to reload.
 */
public class RefreshListEvent {

    private String listType;

    public RefreshListEvent(String listType) {
        this.listType = listType;
    }

    public String getListType() {
        return this.listType;
    }
}
