package com.alronor.android.event;

/**
 * Posted when the unread message counters change.
 */
public class MessageDotChangeEvent {
}
