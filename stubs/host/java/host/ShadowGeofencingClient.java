// Stand-in for the geofencing of the Google Play services app, which Robolectric lacks: it keeps the circular
// geofences added, watches the locations the platform LocationManager gets (ShadowLocationManager.simulateLocation),
// and sends each fence's PendingIntent the enter, exit and dwell (after the loitering delay, on the main looper's
// clock) transitions it asked for, in the extras GeofencingEvent.fromIntent reads
// (a Robolectric shadow, listed in robolectric.properties).
package host;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(GeofencingClient.class)
public class ShadowGeofencingClient {

    private static final List<Fence> FENCES = new ArrayList<>();
    private static final LocationListener WATCHER = ShadowGeofencingClient::onLocation;

    /** One geofence as added; the fields are read from this client version's geofence class. */
    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        final int transitions, loiteringMs;
        final float radius;
        final Location centre = new Location("geofence");
        final Handler main = new Handler(Looper.getMainLooper());
        boolean inside;
        Runnable dwell;

        /**
         * Only the transition types, loitering delay, radius and centre are read; the expiration
         * duration is not, so a fence here stays until it is removed, whereas Play services drops
         * it once that duration passes.
         */
        Fence(Geofence g, PendingIntent intent) {
            this.geofence = g;
            this.intent = intent;
            transitions = ReflectionHelpers.getField(g, "zzae");
            loiteringMs = ReflectionHelpers.getField(g, "zzal");
            radius = ReflectionHelpers.getField(g, "zzaj");
            centre.setLatitude(ReflectionHelpers.getField(g, "zzah"));
            centre.setLongitude(ReflectionHelpers.getField(g, "zzai"));
        }
    }

    @Resetter
    public static void reset() {
        FENCES.clear();
    }

    /**
     * Fences are added without any location permission check, whereas the Play services client
     * needs fine location access for this call.
     */
    @Implementation
    protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        Location last = ShadowFusedLocationProviderClient.lastLocation();
        for (Geofence g : request.getGeofences()) {
            FENCES.removeIf(f -> f.geofence.getRequestId().equals(g.getRequestId()) && cancel(f));
            Fence f = new Fence(g, intent);
            FENCES.add(f);
            // A device already inside gets the transitions the initial trigger names.
            if (last != null && last.distanceTo(f.centre) <= f.radius) enter(f, last, request.getInitialTrigger());
        }
        ShadowFusedLocationProviderClient.locationManager()
                .requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, WATCHER, Looper.getMainLooper());
        // The task is already complete when it is returned, whereas the Play services one
        // completes later, after the service has taken the fences.
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeGeofences(PendingIntent intent) {
        FENCES.removeIf(f -> f.intent.equals(intent) && cancel(f));
        if (FENCES.isEmpty()) ShadowFusedLocationProviderClient.locationManager().removeUpdates(WATCHER);
        return Tasks.forResult(null);
    }

    private static void onLocation(Location location) {
        for (Fence f : new ArrayList<>(FENCES)) {
            boolean in = location.distanceTo(f.centre) <= f.radius;
            if (in && !f.inside) {
                enter(f, location, f.transitions);
            } else if (!in && f.inside) {
                f.inside = false;
                cancel(f);
                if ((f.transitions & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) send(f, Geofence.GEOFENCE_TRANSITION_EXIT, location);
            }
        }
    }

    private static void enter(Fence f, Location location, int wanted) {
        f.inside = true;
        if ((wanted & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) send(f, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        if ((wanted & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
            f.dwell = () -> send(f, Geofence.GEOFENCE_TRANSITION_DWELL, ShadowFusedLocationProviderClient.lastLocation());
            f.main.postDelayed(f.dwell, f.loiteringMs);
        }
    }

    private static boolean cancel(Fence f) {
        if (f.dwell != null) f.main.removeCallbacks(f.dwell);
        f.dwell = null;
        return true;
    }

    private static void send(Fence f, int transition, Location location) {
        Parcel p = Parcel.obtain();
        ((android.os.Parcelable) f.geofence).writeToParcel(p, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(p.marshall());
        p.recycle();
        Intent extras = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        try {
            f.intent.send(RuntimeEnvironment.getApplication(), 0, extras);
        } catch (PendingIntent.CanceledException e) {
            FENCES.remove(f);
        }
    }
}
