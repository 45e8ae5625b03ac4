package com.pelvenor.sp;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.pelvenor.sp.data.network.RestClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement runs on this machine for each test, on the ports
 * -Dsp.restPort and -Dsp.socketPort give (18080 and 18081 by default), and the app's settings point at it.
 */
public abstract class AppTest {

    protected Backend backend;

    /** Before each test's Application starts, since it hands the backend's address to the tracking library. */
    @BeforeClass
    public static void pointAtBackend() {
        RestClient.BASE_URL = "http://localhost:" + Integer.getInteger("sp.restPort", 18080) + "/";
    }

    @Before
    public void startBackend() throws Exception {
        int restPort = Integer.getInteger("sp.restPort", 18080);
        int socketPort = Integer.getInteger("sp.socketPort", 18081);
        backend = Backend.start(restPort, socketPort);
        RestClient.BASE_URL = "http://localhost:" + restPort + "/";
        MyApplication.SOCKET_URL = "http://localhost:" + socketPort;
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        dropTrackingLibrary();
    }

    /**
     * The tracking library keeps its singletons (with the Application, its stores and its MQTT client) in static
     * fields, which would outlive this test's Application: they are closed and dropped.
     */
    private static void dropTrackingLibrary() throws Exception {
        String[] classes = {"DorriBex", "DorriBexManager", "api.DorriBexApiClient", "aws.DorriBexClient", "storage.SessionStore",
                "storage2.LocationStore", "storage2.SubscriptionDao", "storage2.DebugLogger", "storage2.OfflineTripDatabase",
                "storage2.OfflineEventDb", "location.GeofenceManager", "location.LocationManager2"};
        for (String name : classes)
            for (Field f : Class.forName("com.dorribex.lib." + name).getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    Object o = f.get(null);
                    if (o instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) o).close();
                    if (o instanceof AWSIotMqttManager) ((AWSIotMqttManager) o).disconnect();
                    f.set(null, null);
                }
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
