/*
 * Polls a condition, advancing real time and the looper clock together, and fails the test if the
 * condition is still false after a minute.
 */
package pl.oblevia.flowersmagictouchfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while background work (downloads, the frame task) goes on. */
final class Wait {
    private Wait() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, so slow background work gets at most 60 seconds.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a condition that turned true at the deadline still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
