/*
 * Drives GpsPos against Robolectric's location manager and a Geocoder shadow whose single Address
 * the tests edit. After init, the position reads as latitude#longitude, and country and province
 * come from reverse geocoding. Each location change sends India#province to Unity. The second test
 * shows that checkGPS follows only the GPS provider, and that repeated init calls leave a single
 * update listener.
 */
package com.torvador.offical.feture;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.torvador.offical.TestSupport;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsPosTest.Geo.class)
public class GpsPosTest {
    // the geocoding service
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Shared by all tests and changed by located() and the first test, so each test sets the
         * fields it relies on.
         */
        static Address address = new Address(Locale.ENGLISH);

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Any coordinates geocode to this one address; the max count is ignored.
            return List.of(address);
        }
    }

    /**
     * A Location with only a provider and coordinates is enough for both last-known and simulated
     * fixes.
     */
    static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Starts the activity with location permission and sets the geocoded place. It turns GPS on or
     * off and gives the chosen provider a last-known fix at 12.9716, 77.5946. When the provider is
     * GPS itself, the second setProviderEnabled call enables it whatever the gps flag says.
     */
    static ShadowLocationManager located(String province, boolean gps, String provider) {
        Activity activity = TestSupport.start().get();
        shadowOf(activity.getApplication()).grantPermissions(Permission.Group.LOCATION);
        Geo.address.setCountryName("India");
        Geo.address.setAdminArea(province);
        ShadowLocationManager manager = shadowOf(activity.getSystemService(LocationManager.class));
        manager.setProviderEnabled(GPS_PROVIDER, gps);
        manager.setProviderEnabled(provider, true);
        manager.setLastKnownLocation(provider, fix(provider, 12.9716, 77.5946));
        return manager;
    }

    @Test
    public void positionAndPlaceReachUnityAndFollowUpdates() {
        ShadowLocationManager manager = located("Karnataka", true, GPS_PROVIDER);
        GpsPos.init();
        // Six decimals each: 12.9716 becomes 12.971600, joined to 77.594600 by #.
        assertEquals("12.971600#77.594600", GpsPos.getLatiAndLong());
        assertEquals("India", GpsPos.getCountryName());
        assertEquals("Karnataka", GpsPos.getProvinceName());
        // Changing the admin area before the simulated fix makes the update geocode to Kerala;
        // idling the main looper delivers the listener callback.
        Geo.address.setAdminArea("Kerala");
        manager.simulateLocation(fix(GPS_PROVIDER, 9.93, 76.26));
        shadowOf(getMainLooper()).idle();
        // Both the initial report and the update must be present; order and any other messages are
        // not checked.
        assertTrue(TestSupport.unity().containsAll(List.of("Firefly.OnGrantedlocationChanged(India#Karnataka)", "Firefly.OnGrantedlocationChanged(India#Kerala)")));
    }

    @Test
    public void updatesNeedGpsOnAndAreRegisteredOnce() {
        ShadowLocationManager manager = located("Goa", false, NETWORK_PROVIDER);
        // The network provider is enabled, but checkGPS is false because only GPS counts.
        assertFalse(GpsPos.checkGPS());
        GpsPos.init();
        manager.setProviderEnabled(GPS_PROVIDER, true);
        assertTrue(GpsPos.checkGPS());
        // With no last-known fix, this init still leaves one update listener registered.
        manager.setLastKnownLocation(NETWORK_PROVIDER, null);
        GpsPos.init();
        assertEquals(1, manager.getLocationUpdateListeners().size());
        manager.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 15.5, 73.8));
        // Two more inits with a fix available do not add a second listener.
        GpsPos.init();
        GpsPos.init();
        assertEquals(1, manager.getLocationUpdateListeners().size());
        // The four init calls together produce only two Unity messages.
        assertEquals(2, TestSupport.unity().size());
    }
}
