package com.alronor.android.event;

/**
 * Tap on a card item.
 */
public class TapCardItemEvent {
}
