// Small working replacement for the Baidu location client: hands on to Android's LocationManager for
// fixes at the scan span, and to Geocoder for the address when one is asked for.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final LocationManager mLocationManager;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            BDLocation location = new BDLocation();
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
            // Only the two success types are ever set, and Android's network fixes are not told
            // apart. The Baidu SDK also reports failure codes.
            location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            if (mOption.needAddress && Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        location.addrStr = found.get(0).getAddressLine(0);
                        location.city = found.get(0).getLocality();
                    }
                } catch (IOException e) {
                    // no address for this fix
                }
            }
            for (BDAbstractLocationListener listener : mListeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        for (String provider : mLocationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // A scan span of 0 goes to Android as a minimum interval of 0, so fixes keep
                // coming until stop(). In the Baidu SDK, a span of 0 asks for one fix only.
                mLocationManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mAndroidListener, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(mAndroidListener);
    }
}
