package ru.dalnedor.otf;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

public class TestUtil {

    /**
     * Runs the main looper until the condition holds (at most about 5 s): network answers arrive
     * on OkHttp threads and are posted to the main looper.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
