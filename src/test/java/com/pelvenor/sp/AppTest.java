package com.pelvenor.sp;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.pelvenor.sp.data.network.RestClient;

import io.socket.client.Socket;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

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
        closeSocket();
        backend.stop();
        dropStatics();
    }

    /** The app's socket would otherwise keep reconnecting after this test, to the next test's backend, and run this test's listeners there. */
    private static void closeSocket() throws Exception {
        Field socket = MyApplication.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        Socket s = (Socket) socket.get(RuntimeEnvironment.getApplication());
        if (s != null) {
            s.off();
            s.disconnect();
        }
    }

    /**
     * The tracking library keeps its singletons (with the Application, its stores and its MQTT client) in static
     * fields, the app its foreground counter and shown dialogs, and the local broadcasts their receivers (this test's
     * screens), which would outlive this test's Application: they are closed and dropped.
     */
    private static void dropStatics() throws Exception {
        String lib = "com.dorribex.lib.", app = "com.pelvenor.sp.";
        String[] classes = {lib + "DorriBex", lib + "DorriBexManager", lib + "api.DorriBexApiClient", lib + "aws.DorriBexClient",
                lib + "storage.SessionStore", lib + "storage2.LocationStore", lib + "storage2.SubscriptionDao", lib + "storage2.DebugLogger",
                lib + "storage2.OfflineTripDatabase", lib + "storage2.OfflineEventDb", lib + "location.GeofenceManager",
                lib + "location.LocationManager2", app + "util.Foreground", app + "ui.dialog.ProgressDialog",
                app + "ui.dialog.CancellationAlertDialog", app + "ui.dialog.ConfirmRechargeDialog", app + "ui.dialog.NotDeliveredAlertDialog",
                "androidx.localbroadcastmanager.content.LocalBroadcastManager"};
        for (String name : classes)
            for (Field f : Class.forName(name).getDeclaredFields())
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

    /**
     * Runs the main looper until the app's requests in flight have been answered and the answers handled, so that
     * none of them reaches the backend after the next step (at most 10 s).
     */
    protected static void idleUntilAnswered() throws InterruptedException {
        Dispatcher requests = ((OkHttpClient) RestClient.getRetrofitBuilder().callFactory()).dispatcher();
        idleUntil(() -> requests.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * A call to the backend replacement's REST API as another of the driver's clients makes it: the body of this
     * type, with the session token when there is one. The path is taken from the base URL. Returns the reply's
     * JSON, refusals included.
     */
    public static JsonObject request(String method, String path, String token, String type, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(RestClient.BASE_URL).resolve(path))
                .header("Content-Type", type).method(method, HttpRequest.BodyPublishers.ofString(body));
        if (token != null) request.header("Authorization", token);
        return JsonParser.parseString(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject();
    }

    /** The same with a form of name and value pairs, form-encoded. */
    public static JsonObject form(String method, String path, String token, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        return request(method, path, token, "application/x-www-form-urlencoded", body.toString());
    }
}
