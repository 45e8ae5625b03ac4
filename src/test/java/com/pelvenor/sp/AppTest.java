package com.pelvenor.sp;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.pelvenor.sp.data.network.RestClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement runs on this machine for each test, on the ports
 * -Dsp.restPort and -Dsp.socketPort give (18080 and 18081 by default), and the app's settings point at it.
 */
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        int restPort = Integer.getInteger("sp.restPort", 18080);
        int socketPort = Integer.getInteger("sp.socketPort", 18081);
        backend = Backend.start(restPort, socketPort);
        RestClient.BASE_URL = "http://localhost:" + restPort + "/";
        MyApplication.SOCKET_URL = "http://localhost:" + socketPort;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, while network answers arrive (at most 10 s). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
