// Stand-in for the fused location provider of the Google Play services app, which a device carries and
// Robolectric lacks: requests go to the platform LocationManager's passive provider, which gets every location
// set with ShadowLocationManager.simulateLocation, keeping the request's fastest interval, smallest displacement
// and number of updates; the last location is the newest one any provider knows
// (a Robolectric shadow, listed in robolectric.properties).
package host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    /** The platform listener standing for each callback; one provider serves every client, as on a device. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    @Resetter
    public static void reset() {
        LISTENERS.clear();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest location any platform provider knows, or null. */
    static Location lastLocation() {
        Location newest = null;
        for (String provider : locationManager().getAllProviders()) {
            Location l = locationManager().getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        return newest;
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        int[] left = {request.getNumUpdates()};
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (--left[0] <= 0) removeLocationUpdates(callback);
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        LISTENERS.put(callback, listener);
        locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getFastestInterval(),
                request.getSmallestDisplacement(), listener, looper != null ? looper : Looper.myLooper());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(lastLocation());
    }
}
