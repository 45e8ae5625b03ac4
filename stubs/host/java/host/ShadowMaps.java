// Stand-in for the Google Play services app that renders Google Maps on a device and that Robolectric lacks:
// getMapAsync calls back with a map that records its markers, camera, style and zoom limit, and the camera and
// icon factories answer without Play services (Robolectric shadows, listed in robolectric.properties).
package host;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class ShadowMaps {

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A camera move: a LatLng and zoom, or bounds to fit. */
    private static CameraUpdate update(Object move) {
        return ReflectionHelpers.callConstructor(CameraUpdate.class,
                ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(move)));
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @RealObject
        private SupportMapFragment fragment;
        private GoogleMap map;

        /** The fragment's map, made on first use. */
        public GoogleMap getMap() {
            if (map == null) {
                map = ReflectionHelpers.callConstructor(GoogleMap.class, ClassParameter.from(IGoogleMapDelegate.class, null));
            }
            return map;
        }

        /** An empty map area: there are no tiles to draw here. */
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        /** The map is ready after this turn of the main loop, unless the fragment has gone by then. */
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            post(() -> {
                if (fragment.isAdded()) callback.onMapReady(getMap());
            });
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        public final List<Marker> markers = new ArrayList<>();
        public LatLng cameraTarget;
        public float cameraZoom, maxZoom;
        public String styleJson;
        private UiSettings uiSettings;

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = ReflectionHelpers.callConstructor(Marker.class, ClassParameter.from(zzt.class, null));
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.map = this;
            shadow.position = options.getPosition();
            shadow.title = options.getTitle();
            shadow.icon = options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zzb());
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected void clear() {
            markers.clear();
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            Object move = ObjectWrapper.unwrap(update.zzb());
            if (move instanceof CameraPosition) {
                cameraTarget = ((CameraPosition) move).target;
                cameraZoom = ((CameraPosition) move).zoom;
            } else {
                // Bounds only move the target to their centre and leave the zoom as it was,
                // whereas the real map picks the zoom that fits the bounds.
                cameraTarget = ((LatLngBounds) move).getCenter();
            }
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            // The camera jumps at once, whereas the real map animates the move over time.
            moveCamera(update);
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return new CameraPosition(cameraTarget == null ? new LatLng(0, 0) : cameraTarget, cameraZoom, 0, 0);
        }

        @Implementation
        protected boolean setMapStyle(MapStyleOptions style) {
            styleJson = style == null ? null : ReflectionHelpers.getField(style, "zzdl");
            // This always answers true, even for JSON that the real map would fail to parse and
            // answer false for.
            return true;
        }

        @Implementation
        protected void setMaxZoomPreference(float zoom) {
            // The limit is only recorded, and moveCamera does not clamp cameraZoom to it, whereas
            // the real map keeps its zoom within this limit.
            maxZoom = zoom;
        }

        @Implementation
        protected UiSettings getUiSettings() {
            if (uiSettings == null) {
                uiSettings = ReflectionHelpers.callConstructor(UiSettings.class, ClassParameter.from(IUiSettingsDelegate.class, null));
            }
            return uiSettings;
        }

        /** The map has nothing to draw here, so it is loaded at once. */
        @Implementation
        protected void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
            if (callback != null) post(callback::onMapLoaded);
        }

        /**
         * The listener is dropped, so it is never called here, whereas the real map calls it on
         * taps.
         */
        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        }

        /**
         * The listener is dropped as well, so marker taps never reach it.
         */
        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        }
    }

    @Implements(UiSettings.class)
    public static class ShadowUiSettings {
        public boolean myLocationButtonEnabled = true;

        @Implementation
        protected void __constructor__(IUiSettingsDelegate delegate) {
        }

        @Implementation
        protected void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        @RealObject
        private Marker real;
        private ShadowGoogleMap map;
        public LatLng position;
        public String title;
        /** What the icon was made from: a resource id or a Bitmap. */
        public Object icon;
        public float rotation;
        public boolean infoWindowShown;

        @Implementation
        protected void __constructor__(zzt delegate) {
        }

        @Implementation
        protected void remove() {
            map.markers.remove(real);
        }

        @Implementation
        protected void setPosition(LatLng position) {
            this.position = position;
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }

        @Implementation
        protected void setTitle(String title) {
            this.title = title;
        }

        @Implementation
        protected String getTitle() {
            return title;
        }

        @Implementation
        protected void showInfoWindow() {
            infoWindowShown = true;
        }

        @Implementation
        protected void setRotation(float rotation) {
            this.rotation = rotation;
        }

        @Implementation
        public boolean equals(Object other) {
            return real == other;
        }

        @Implementation
        public int hashCode() {
            return System.identityHashCode(real);
        }
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(new CameraPosition(target, zoom, 0, 0));
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            // The padding is ignored, whereas the real factory keeps it for fitting the bounds.
            return update(bounds);
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromResource(int resourceId) {
            // This works without the maps being initialized, whereas the real factory throws when
            // it is used before that.
            return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
        }

        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
        }
    }
}
