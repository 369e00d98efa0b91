package com.jalnono.glamf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnono.glamf.Model.Account;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * Test helper: one stand-in portal for the run, Account.API_URL pointed at it, and a wait that
 * runs the main looper until a request's effect is there.
 */
public final class Portal {

    private static PortalServer server;

    public static synchronized PortalServer start() {
        if (server == null) {
            try {
                server = PortalServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Account.API_URL = server.url();
        return server;
    }

    public static boolean waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
