package com.pelvenor.sp;

import android.app.Application;
import android.content.Context;

import com.dorribex.lib.DorriBex;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.util.Foreground;

import java.net.URISyntaxException;

import io.github.inflationx.viewpump.ViewPump;
import io.socket.client.IO;
import io.socket.client.Socket;

public class MyApplication extends Application {

    /**
     * Where the app's socket connects. Read when the socket is first asked for.
     */
    public static String SOCKET_URL = "http://localhost:18081";

    /**
     * The tracking library's publish key, for which its backend hands out the session token.
     */
    public static String DORRIBEX_PUBLISH_KEY = "sp-driver-app";

    private static Context appContext;

    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // BaseActivity wraps every activity's context with ViewPumpContextWrapper.
        ViewPump.init(ViewPump.builder().build());
        Foreground.init(this);
        io.paperdb.Paper.init(this);
        DorriBex.initialize(this, DORRIBEX_PUBLISH_KEY, RestClient.BASE_URL, "dorribex/dorribex_keystore.bks", "KEYSTORE_PASSWORD", "iotcert", "iot-endpoint.example", "eu-central-1");
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The one socket the app shares, made on first use and not yet connected.
     */
    public synchronized Socket getSocket() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(SOCKET_URL);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
