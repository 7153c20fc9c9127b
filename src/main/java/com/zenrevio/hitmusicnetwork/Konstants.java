/*
 * App-wide helpers; DevLog is the app's debug log.
 */
package com.zenrevio.hitmusicnetwork;

import android.util.Log;

public class Konstants {

    public static void DevLog(String tag, String message) {
        Log.d(tag, message);
    }
}
