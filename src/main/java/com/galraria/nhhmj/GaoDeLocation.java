/*
 * Starts AMap location updates as soon as it is constructed. It stops them after the first fix
 * that arrives without an error code. That fix is flattened into one comma-separated string and
 * sent to Unity method GetBdLocation; the plain provider callbacks only log. Once stopped, the
 * object cannot restart, because Init is private and only the constructor calls it.
 */
package com.galraria.nhhmj;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class GaoDeLocation {
    MyLocationListener locationListener = null;
    Context context = null;
    private LocationManagerProxy mLocationManagerProxy;
    class MyLocationListener implements AMapLocationListener
    {

        @Override
        public void onLocationChanged(Location location) {
            MainActivity.PrintDebugMsgLog("onLocationChanged:"+location.getLatitude()+","+location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
            MainActivity.PrintDebugMsgLog("onProviderDisabled:"+provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            MainActivity.PrintDebugMsgLog("onProviderEnabled:"+provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            MainActivity.PrintDebugMsgLog("onStatusChanged,provider:"+provider+",status:"+status+",extras:"+extras.toString());

        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            // A null fix or a nonzero error code is ignored, and updates keep coming.
            if (amapLocation != null
                    && amapLocation.getAMapException().getErrorCode() == 0)
            {
                double lat = amapLocation.getLatitude();
                double lng = amapLocation.getLongitude();
                String province = amapLocation.getProvince();
                String City = amapLocation.getCity();
                String District = amapLocation.getDistrict();
                String Street = amapLocation.getStreet();
                String Address = amapLocation.getAddress();

                if(amapLocation.getProvince() == null)
                    province = "";

                // Only province is replaced when null; other null fields print as the text null.
                // Example: 30.5, 114.3, no province and city C give "30.5,114.3,,C," followed by
                // the rest.
                String strMsg = lat+","+lng+","+province+","+City+","+ District+","+Street+","+Address;

                new SendMessage("GetBdLocation",strMsg ).execute();

                MainActivity.PrintDebugMsgLog("onReceiveLocation:"+strMsg);

                StopLocation();

            }
        }
    }
    public GaoDeLocation(Context context1)
    {
        context = context1;
        locationListener = new MyLocationListener();
        // Must follow the listener assignment, since Init passes locationListener to
        // requestLocationData.
        Init();
    }

    public void StopLocation()
    {
        // The null check makes a second call harmless.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(locationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        locationListener = null;

    }

    private void Init() {
    	
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);

        // Provider lbs, a 60 000 ms minimum interval and a distance threshold of 15.
        mLocationManagerProxy.requestLocationData(
                "lbs", 60 * 1000, 15, locationListener);

        mLocationManagerProxy.setGpsEnable(true);
    }

}
