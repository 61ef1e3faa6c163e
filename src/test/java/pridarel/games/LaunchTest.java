package pridarel.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pridarel.api.NativeHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher shows its layout, after its 2 s wait starts AppActivity, whose
 * onCreate runs through.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashStartsTheGameActivityOnce() throws Exception {
        ActivityController<SplashActivity> launch = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = launch.get();
        assertNotNull(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0));
        // The user leaves the splash and comes back during its wait.
        launch.pause().stop().restart().start().resume();
        // A second splash finishes in onCreate, so a device takes it no further.
        Activity second = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(second.isFinishing());
        assertFalse(splash.isFinishing());

        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // A second 2 s wait, started on coming back, would have ended within this.
        Thread.sleep(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertSame(game, Cocos2dxActivity.getContext());
        assertEquals("", NativeHelper.getUrlScheme());
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
