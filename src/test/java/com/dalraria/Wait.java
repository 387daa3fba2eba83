/*
 * Polls a condition while draining the main looper, so answers posted from worker threads get
 * delivered.
 */
package com.dalraria;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until the answer of a request on a worker thread has arrived. */
public final class Wait {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms allow about five seconds before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
