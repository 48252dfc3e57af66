package com.alronor.android.testing;

import android.net.LocalServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host stand-in for the abstract-namespace socket AlronorApplication binds at start (the
 * host has no native local sockets): binding succeeds and holds nothing.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    @Implementation
    protected void __constructor__(String name) {
    }

    @Implementation
    protected void close() {
    }
}
