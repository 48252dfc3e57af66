package com.alronor.base.event;

/**
 * Posted after sign-in and sign-out, so pages re-read their login-dependent URLs.
 */
public class UpdatePageUrlEvent {
}
