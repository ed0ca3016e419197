package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import android.os.Handler;

/**
 * Process-wide flag that is set by blockFor and cleared by a delayed reset on the Handler's
 * thread.
 */
public class TimedFlag {

    private static boolean blocked = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class. That thread
     * needs one, or class loading throws.
     */
    private static Handler resetHandler = new Handler();

    static Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            blocked = false;
        }
    };

    /**
     * A pending reset from an earlier call is removed, so the flag stays set until this call's
     * delay ends.
     */
    public static void blockFor(long millis) {
        blocked = true;
        resetHandler.removeCallbacks(resetTask);
        resetHandler.postDelayed(resetTask, millis);
    }

    public static boolean isBlocked() {
        return blocked;
    }
}
