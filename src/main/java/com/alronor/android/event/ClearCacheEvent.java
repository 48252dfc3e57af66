package com.alronor.android.event;

/**
 * Posted after the cache has been cleared.
 */
public class ClearCacheEvent {
}
