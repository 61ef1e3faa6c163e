/*
 * Checks that LoginApi.doLogout, given a provider's class name and a JSON string, reaches that
 * provider's doLogoutReq with the JSON unchanged. RecordingLogin is the provider and keeps the
 * argument in a static field, which the test reads after the host has idled.
 */
package com.pridarel.login;

import static org.junit.Assert.assertEquals;

import com.pridarel.api.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pridarel.games.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    /** A provider without getInstance, made through its constructor. */
    public static class RecordingLogin extends ILoginInterface {
        /**
         * Static, because LoginApi builds the instance from the class name and the test never
         * holds it; null until a logout arrives.
         */
        static String loggedOut = null;

        public String getType() {
            return "recording";
        }

        public void doLoginReq(String jsonArgs) {
        }

        @Override
        public void doLogoutReq(String jsonArgs) {
            loggedOut = jsonArgs;
        }
    }

    @Test
    public void logoutReachesTheProvidersLogout() {
        Robolectric.buildActivity(AppActivity.class).setup();
        LoginApi.doLogout(RecordingLogin.class.getName(), "{\"uid\":7}");
        // Idling the host before the assertion lets any work that doLogout posted finish first.
        GameHost.idle();

        assertEquals("{\"uid\":7}", RecordingLogin.loggedOut);
    }
}
