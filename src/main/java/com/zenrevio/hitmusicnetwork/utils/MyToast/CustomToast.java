/*
 * Shows a string resource as a toast. Callers may be on OkHttp's worker threads, so the toast is
 * shown on the activity's UI thread.
 */
package com.zenrevio.hitmusicnetwork.utils.MyToast;

import android.app.Activity;
import android.widget.Toast;

public class CustomToast {

    public static void show(final Activity activity, final int messageID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, messageID, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
