/*
 * Robolectric tests of SplashActivity. It fetches the stream data and app config, opens
 * HomeActivity three seconds after launch and reports the launch to RadioApiServer. The other
 * tests cover failures: an unreachable server reports failure, an unparsable colour leaves the
 * layout's own background, and pressing Back during the splash opens nothing.
 */
package com.zenrevio.hitmusicnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import radioapi.RadioApiServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        StubConnection.point();
        // The fields are static and outlive a test, so they are cleared for the waits below to see
        // only values fetched in this test.
        DataManager.APP_BACKGROUND_COLOR = "";
        DataManager.STREAM_URL = "";
    }

    @Test
    public void splashFetchesConfigOpensHomeAfterThreeSecondsAndReportsLaunch() throws Exception {
        int reports = RadioApiServer.launches.size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        StubConnection.until(() -> !DataManager.STREAM_URL.isEmpty() && !DataManager.APP_BACKGROUND_COLOR.isEmpty());
        assertTrue(DataManager.STREAM_URL.endsWith("/stream"));
        // At 2900 ms the splash is still open; the next 100 ms reach three seconds, when
        // HomeActivity is started and the splash finishes.
        StubConnection.advance(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        StubConnection.advance(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The launch report arrives asynchronously, so the test waits until one more report is
        // recorded than before this launch.
        StubConnection.until(() -> RadioApiServer.launches.size() > reports);
        Map<String, String> report = RadioApiServer.launches.get(reports);
        assertEquals("android", report.get("platform"));
        assertEquals("1.0", report.get("app_version"));

        // The next launch shows the fetched colour.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second splash takes its background from the colour already held in DataManager,
        // parsed with Color.parseColor.
        assertEquals(Color.parseColor(DataManager.APP_BACKGROUND_COLOR), background(again));
    }

    @Test
    public void unreachableServerReportsFailureAndUnparsableColourKeepsLayouts() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Set before the splash is built, so the unparsable colour must leave the background at
        // R.color.background.
        DataManager.APP_BACKGROUND_COLOR = "not a colour";
        try (ServerSocket closed = new ServerSocket(0)) {
            StubConnection.port = closed.getLocalPort();
        }
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(splash.getColor(R.color.background), background(splash));
            // With nothing listening on the port the request fails, and UpdateListener.onError
            // reports false.
            new DataManager(RuntimeEnvironment.getApplication(), result::set).UpdateAppConfig();
            StubConnection.until(() -> result.get() != null);
        } finally {
            StubConnection.point();
        }
        assertEquals(Boolean.FALSE, result.get());
    }

    @Test
    public void backDuringTheSplashOpensNothingAndALateUpdateDoesNotCrash() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Back and the lifecycle steps come first, so onFinishUpdate arrives late, from another
        // thread as OkHttp's callback would, after the splash has stopped.
        splash.onBackPressed();
        controller.pause().stop();
        Thread update = new Thread(() -> splash.onFinishUpdate(true));
        update.start();
        update.join();
        controller.destroy();
        // Advances the three seconds after which the splash would open HomeActivity; after Back,
        // nothing is started.
        StubConnection.advance(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Assumes the background is a ColorDrawable; the cast fails otherwise.
     */
    private static int background(SplashActivity splash) {
        View view = splash.findViewById(R.id.activity_background);
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
