/*
 * The shadowed constructor records the name in a set shared by every instance and close takes it
 * out again, so the set holds exactly the names of sockets not yet closed.
 */
package com.alronor.android.testing;

import android.net.LocalServerSocket;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host stand-in for the abstract-namespace socket AlronorApplication binds at start (the
 * host has no native local sockets). Like the platform, a name stays bound until the socket is
 * closed, and binding a name that is still held throws IOException. The test JVM is one process.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    /**
     * Nothing in this class ever clears the set, so a socket left open keeps its name taken for
     * every later test in the same JVM.
     */
    private static final Set<String> BOUND = new HashSet<>();

    private String name;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        synchronized (BOUND) {
            if (!BOUND.add(name)) {
                throw new IOException("Address already in use: " + name);
            }
        }
        this.name = name;
    }

    @Implementation
    protected void close() {
        synchronized (BOUND) {
            BOUND.remove(name);
        }
    }
}
