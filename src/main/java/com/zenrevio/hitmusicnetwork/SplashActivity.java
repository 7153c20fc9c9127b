/*
 * Shows a splash screen for a fixed delay while DataManager refreshes stream data and app config,
 * then opens HomeActivity and reports the launch through Webservice. The logo and background
 * colour come from DataManager's static values as they stand at creation. DataManager later calls
 * onFinishUpdate on this activity, and on success the logo is loaded again so a freshly fetched
 * URL can replace the one shown first.
 */
package com.zenrevio.hitmusicnetwork;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class SplashActivity extends AppCompatActivity implements DataManager.TaskListener {

    /**
     * Delay before leaving the splash, in milliseconds: 3000 ms is 3 seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;

    ImageView imglogo;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The activity registers itself as the listener, so DataManager reports back through
        // onFinishUpdate when its updates end.
        DataManager dataManager = new DataManager(getApplicationContext(),this);
        dataManager.UpdateStreamData();
        dataManager.UpdateAppConfig();


        imglogo = findViewById(R.id.imglogo);
        Glide.with(SplashActivity.this)
                .load(DataManager.APP_LOGO_URL)
                .error(R.drawable.logo)
                .into(imglogo);

        // Fires on the main thread after the delay whether or not the DataManager updates have
        // finished, unless the splash is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back from HomeActivity
                // cannot return here.
                finish();

                // The launch report is sent only after navigating away, and its result is never
                // awaited.
                Webservice.getInstance().SEND_LAUNCH(getBaseContext());
            }
        }, SPLASH_TIME_OUT);

        RelativeLayout background = findViewById(R.id.activity_background);
        // Color.parseColor throws on an unparsable string; the empty catch then keeps the layout's
        // own background.
        try {
            int color = Color.parseColor(DataManager.APP_BACKGROUND_COLOR);
            background.setBackgroundColor(color);
        } catch (Exception e) {
            //if any problem to parse the color
        }
    }

    @Override
    public void onFinishUpdate(boolean success) {
        if(success && imglogo != null) {
            // The callback may arrive on a background thread, so the view work is moved to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The update can finish after the splash has already finished, and Glide cannot
                    // start a load for a destroyed activity, so such late callbacks are dropped.
                    if (isDestroyed()) {
                        return;
                    }
                    Glide.with(SplashActivity.this)
                            .load(DataManager.APP_LOGO_URL)
                            .error(R.drawable.logo)
                            .into(imglogo);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
