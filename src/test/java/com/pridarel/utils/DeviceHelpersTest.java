/*
 * Checks the device helpers the game calls through NativeHelper: voice recording into a given file
 * with MediaRecorder, toasts from the main thread or a worker thread, and the external directory
 * path. The recording test reads AudioHelper.mRecorder directly to follow one recorder from
 * recording to released.
 */
package com.pridarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.pridarel.api.GameHost;
import com.pridarel.api.NativeHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import pridarel.games.AppActivity;

/**
 * Voice, toasts and the external directory, as the game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    @Test
    public void recordsTheMicrophoneIntoTheFileUntilStopped() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        String file = new File(game.getCacheDir(), "voice.amr").getPath();

        NativeHelper.startRecord(file);
        GameHost.idle();
        // The recorder is held here so its shadow can still be checked after the helper has
        // dropped its reference.
        MediaRecorder recorder = AudioHelper.mRecorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        assertEquals(file, shadowOf(recorder).getOutputPath());

        // Stopping releases the recorder and sets mRecorder back to null.
        NativeHelper.stopRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(AudioHelper.mRecorder);
        // A second stopRecord, with no recorder left, must return without throwing.
        NativeHelper.stopRecord();
    }

    @Test
    public void toastsShowOnTheMainThreadFromAnyThread() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeHelper.showToast("hello");
        GameHost.idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The worker is joined and the host idled before the latest toast is read.
        Thread worker = new Thread(() -> ToastUtil.showToast(game, "from a worker"));
        worker.start();
        worker.join();
        GameHost.idle();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalDirectoryExists() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The result is cast to String, and the path it gives must already exist as a directory.
        assertTrue(new File((String) NativeHelper.getExternalDirectory()).isDirectory());
    }
}
