/*
 * Supplies device coordinates and a reverse-geocoded country and province name to Unity.
 * Coordinates come from the cached last-known fixes of the enabled providers, keeping the most
 * accurate one. init() also registers one shared listener that refreshes the names as new fixes
 * arrive, and onDestroy() removes it. Everything is held in static fields shared by every call.
 * Names go to the Unity object "Firefly" as "country#province" through OnGrantedlocationChanged.
 */
package com.torvador.offical.feture;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torvador.offical.Global;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GpsPos {
    private static String TAG="GpsPos";
    private static LocationManager locaManager ;
    /**
     * Starts at 0 and keeps its previous value whenever no fix is found.
     */
    private static double m_latitude;
    private static double m_longitude;
    private static String locaProvider;
    /**
     * Starts empty but can become null when a geocoded Address has no admin area.
     */
    private static String provinceName="";
    private static String countryName="";
    /**
     * Refreshes from the last known fixes first. With the default locale, 12.5 and 77.25 give
     * "12.500000#77.250000"; with no fix ever found it gives "0.000000#0.000000".
     */
    public static String getLatiAndLong(){
        getLocation();
        return  String.format("%f#%f",m_latitude,m_longitude);
    }
    public static  String getProvinceName(){
        return provinceName;
    }

    public static  String getCountryName(){
        return countryName;
    }

    /**
     * Only the GPS provider is checked, so a device with just network location enabled returns
     * false.
     */
    public static boolean checkGPS() {
        LocationManager localLocationManager = (LocationManager) Global.ACTIVITY.getSystemService(Context.LOCATION_SERVICE);
        if (localLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    public static void gotoSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Global.ACTIVITY.startActivity(intent);
    }

    /**
     * Reads cached fixes without registering the listener; the manager is created lazily on the
     * first call.
     */
    public static void getLocation() {
        if (locaManager == null) {
            locaManager = (LocationManager) Global.ACTIVITY.getSystemService(Context.LOCATION_SERVICE);
        }
        // 获取上次的位置
        selectBestLocation(false);

    }

    private static void selectBestLocation(boolean needListermer) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 粗略定位
        criteria.setAltitudeRequired(false);// 不要求海拔
        criteria.setBearingRequired(false);// 不要求方向
        criteria.setCostAllowed(true);// 允许收费
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 功耗要求
        // 更加相对应自己的要求返回一个位置提供者
        locaProvider = locaManager.getBestProvider(criteria, true);
        // Both Granted's location-group check and at least one of fine or coarse must pass;
        // otherwise coordinates and names stay unchanged.
        if (Granted.hasLocation() && (ActivityCompat.checkSelfPermission(Global.ACTIVITY, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(Global.ACTIVITY, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Scans every enabled provider, starting from the criteria provider's fix, and keeps
            // the fix with the smallest accuracy radius.
            // With location services off there is no enabled provider, so locaProvider is null.
            List<String> providers = locaManager.getProviders(true);
            Location bestLocation = locaProvider == null ? null : locaManager.getLastKnownLocation(locaProvider);
            for (String provider : providers) {
                Location lastKnown = locaManager.getLastKnownLocation(provider);
                // A provider with no fix is skipped, so locaProvider stays the one whose fix is kept.
                if (lastKnown == null) {
                    continue;
                }
                // A smaller accuracy radius wins: a 30 m network fix is replaced by an 8 m GPS
                // fix.
                if (bestLocation == null || lastKnown.getAccuracy() < bestLocation.getAccuracy()) {
                    // 精度越高，半径越小；获取经纬度更准确
                    bestLocation = lastKnown;
                    locaProvider = provider;
                }
            }
            if (bestLocation != null) {
                m_latitude = bestLocation.getLatitude();
                m_longitude = bestLocation.getLongitude();
                // Geocoding runs on the calling thread, and Geocoder.getFromLocation blocks until
                // it returns.
                updateWithNewLocation(bestLocation);
            } else {
                Log.d(TAG,"无法获取经纬度 bestLocation == null");
            }
            // Only init() passes true, so getLocation() never registers for updates.
            if (needListermer && locaProvider != null && !locaProvider.isEmpty()) {
                // Updates come at most every 3000 ms or after 10 m of movement, also when no
                // cached fix exists yet.
                locaManager.requestLocationUpdates(locaProvider, 3000, 10, locationListener);
            }
        }

    }

    public static void init(){
        // Needs both the location permission group and an enabled GPS provider; otherwise it only
        // logs.
        if(Granted.hasLocation() && checkGPS()){
            locaManager = (LocationManager)Global.ACTIVITY.getSystemService(Context.LOCATION_SERVICE);
            // Clears any earlier registration of the shared listener before selectBestLocation
            // registers it again.
            locaManager.removeUpdates(locationListener);
            selectBestLocation(true);
        }else{
            Log.d(TAG,"init fail......");
        }
    }

    private static void updateWithNewLocation(Location location) {
        if (location != null) {
            double latitude= location.getLatitude();
            double longitude = location.getLongitude();
            // Locale.ENGLISH makes the country and province names English; up to 5 results are
            // asked for, but only the first is used.
            Geocoder geocoder = new Geocoder(Global.ACTIVITY, Locale.ENGLISH);
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(latitude,longitude, 5);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "updateWithNewLocation exception " + e.toString());
            }
            // Unity is notified only when geocoding returned a result; otherwise the names keep
            // their earlier values.
            if (addresses != null && addresses.size() > 0) {
                countryName = addresses.get(0).getCountryName();
                provinceName = addresses.get(0).getAdminArea();
                UnityPlayer.UnitySendMessage("Firefly","OnGrantedlocationChanged",countryName+"#"+provinceName);
            }
            String LongitudeAndLatitude = " --- 纬度:" + latitude + "/n经度:" + longitude;
            Log.d(TAG,provinceName + LongitudeAndLatitude );
        }else {
            String LongitudeAndLatitude ="无法获取地理信息 " + String.format("%f#%f",m_latitude,m_longitude);
            Log.d(TAG,LongitudeAndLatitude );
        }
    }
    public static void onDestroy()
    {

        if(locaManager!=null)
        {

            locaManager.removeUpdates(locationListener);
        }
    }
    /**
     * Unlike updateWithNewLocation, this callback uses the default locale and asks for one result,
     * so the loop sets the names from that single address.
     */
    private static final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double latitude= location.getLatitude();
            double longitude = location.getLongitude();
            Geocoder geocoder = new Geocoder(Global.ACTIVITY);
            List<Address> addressList = null;
            try {
                // Only IOException is caught here.
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addressList != null && addressList.size() > 0) {
                for (int i = 0; i < addressList.size(); i++) {
                    Address address = addressList.get(i);
                    provinceName =address.getAdminArea();//省份
                    countryName = address.getCountryName();//国家
                }
            }
            // Sends only when a province name exists; a null country name is concatenated as the
            // text "null".
            if(provinceName != null && !provinceName.isEmpty()){
                UnityPlayer.UnitySendMessage("Firefly","OnGrantedlocationChanged",countryName+"#"+provinceName);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
}
