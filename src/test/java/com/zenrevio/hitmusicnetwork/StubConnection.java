/*
 * Points every Webservice request at the stub server in stubs/ (an interceptor on Webservice's
 * one clientBuilder swaps scheme, host and port), and lets the main looper and the network
 * threads run together, for the tests and the start.
 */
package com.zenrevio.hitmusicnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;

import radioapi.RadioApiServer;

public final class StubConnection {

    /** Where requests go; a test may point it at a closed port to make the network fail. */
    public static int port;

    public static void point() throws IOException {
        port = RadioApiServer.start();
        if (Webservice.getInstance().clientBuilder.interceptors().isEmpty()) {
            Webservice.getInstance().clientBuilder.addInterceptor(chain -> {
                HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            });
        }
    }

    /** Runs the main looper, and lets the network threads work, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, as time passing on the phone. */
    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
