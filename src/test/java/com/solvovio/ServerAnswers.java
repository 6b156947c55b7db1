package com.solvovio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solvovio.model.LocationPoint;
import com.solvovio.utility.ConnectionManager;

import java.util.function.BooleanSupplier;

/**
 * The stand-in server's answers reach AsyncHttpClient's callbacks through the paused main looper.
 */
public class ServerAnswers {

    /** Runs the main looper until done holds; false when it still does not after the given time. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** The cached place at this address, or null. */
    public static LocationPoint cached(Context context, String address) {
        for (Object location : ConnectionManager.getBangla(context, false)) {
            if (address.equals(((LocationPoint) location).address)) {
                return (LocationPoint) location;
            }
        }
        return null;
    }
}
