/*
 * Checks that TimedFlag.blockFor(1000) keeps isBlocked() true through 999 ms of main looper time
 * and false from exactly 1000 ms. This shows the release follows the looper's clock, not real
 * time.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedFlagTest {

    @Test
    public void blockedUntilTheDelayHasPassed() {
        TimedFlag.blockFor(1000);
        assertTrue(TimedFlag.isBlocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(TimedFlag.isBlocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(TimedFlag.isBlocked());
    }
}
