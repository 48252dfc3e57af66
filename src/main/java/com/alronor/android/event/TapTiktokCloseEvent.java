package com.alronor.android.event;

/**
 * Closes the comment sheet of the tiktok page.
 */
public class TapTiktokCloseEvent {
}
