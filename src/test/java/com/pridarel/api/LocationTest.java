package com.pridarel.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pridarel.games.AppActivity;

/**
 * Location for the game, with the AMap key unset as the manifest ships it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static AppActivity startWithGps(boolean on) {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return game;
    }

    @Test
    public void gpsOffAnswersAtOnce() throws Exception {
        startWithGps(false);
        NativeHelper.getDeviceGpsInfoAsync(11);

        assertEquals("return { enable=false,latitude=0.0,longitude=0.0}", GameHost.awaitLua(11));
    }

    @Test
    public void waitingListenersGetTheTimeoutThenTheFix() throws Exception {
        AppActivity game = startWithGps(true);
        long start = System.currentTimeMillis();
        NativeHelper.getDeviceGpsInfoAsync(12);
        assertEquals("return { enable=true,latitude=0.0,longitude=0.0}", GameHost.awaitLua(12));
        assertEquals(5000, System.currentTimeMillis() - start, 1000);

        NativeHelper.getDeviceGpsInfoAsync(13);
        NativeHelper.getDeviceGpsInfoAsync(14);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(37.87);
        fix.setLongitude(112.55);
        fix.setCountry("中国");
        fix.setProvince("山西省");
        fix.setCity("太原市");
        fix.setDistrict("小店区");
        fix.setCityCode("0351");
        fix.setAdCode("140105");
        ((GameBaseActivity) game).mLocationListener.onLocationChanged(fix);

        String expected = "return { enable=true,latitude=37.87,longitude=112.55,country='中国',province='山西省',"
                + "city='太原市',district='小店区',citycode='0351',adcode='140105'}";
        assertEquals(expected, GameHost.awaitLua(13));
        assertEquals(expected, GameHost.awaitLua(14));
        assertEquals(expected, NativeHelper.getDeviceGpsInfo());
    }
}
