/*
 * Drives NativeHelper's photo calls. callImagePicker takes "camera" or "album", a handle and a
 * crop flag, and saveImageToPhotosAlbum takes a path and a handle. The picker starts an activity
 * for a result, which the test answers with receiveResult. For an album pick with crop, a crop
 * request follows before the saved file's path reaches the handle through GameHost.awaitLua.
 * Saving answers a Lua table with state 0 or 1, through the FakeMediaStore provider installed
 * before each test.
 */
package com.pridarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pridarel.api.FakeMediaStore;
import com.pridarel.api.GameHost;
import com.pridarel.api.NativeHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import pridarel.games.AppActivity;

/**
 * Photos for the game: camera, gallery with crop, and saving to the album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Before
    public void installMediaStore() {
        // Registers FakeMediaStore under the MediaStore authority before each test, so album saves
        // go to it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private static AppActivity startWithCamera() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Gives external storage 1000 blocks in total, all of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Makes a camera activity resolve ACTION_IMAGE_CAPTURE.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return game;
    }

    @Test
    public void cameraPhotoPathGoesToTheHandle() throws Exception {
        AppActivity game = startWithCamera();
        // Handle 21, with no crop.
        NativeHelper.callImagePicker("camera", 21, false);
        GameHost.idle();

        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // RESULT_OK comes with no data intent, and the path handed on is the fixed temp_avatar.png
        // in external storage.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);

        String path = GameHost.awaitLua(21);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp_avatar.png").getPath(), path);
    }

    @Test
    public void galleryPhotoIsCroppedAndItsPathHandedOn() throws Exception {
        AppActivity game = startWithCamera();
        // Album with crop true: the pick result leads to a crop request, not straight to a path.
        NativeHelper.callImagePicker("album", 22, true);
        GameHost.idle();

        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The pick returns a content URI as the intent's data, and the crop request must carry
        // that URI on.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(chosen, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // The crop answer carries the bitmap under the "data" extra. It is saved as
        // temp_avatar_corp.png, and that file's path goes to handle 22.
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        File written = new File(GameHost.awaitLua(22));
        assertEquals("temp_avatar_corp.png", written.getName());
        // A non-empty file shows the bitmap was really encoded, which NATIVE graphics mode allows.
        assertTrue(written.length() > 0);
    }

    @Test
    public void saveToAlbumAnswersState() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        File image = new File(game.getCacheDir(), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        NativeHelper.saveImageToPhotosAlbum(image.getPath(), 23);
        // An existing PNG saves with state 0, and a missing file gives state 1.
        assertEquals("return { state=0 }", GameHost.awaitLua(23));
        NativeHelper.saveImageToPhotosAlbum(new File(game.getCacheDir(), "missing.png").getPath(), 24);
        assertEquals("return { state=1 }", GameHost.awaitLua(24));

        // FakeMediaStore.Full takes over the same authority, and with it even an existing image
        // gets state 1.
        Robolectric.setupContentProvider(FakeMediaStore.Full.class, MediaStore.AUTHORITY);
        NativeHelper.saveImageToPhotosAlbum(image.getPath(), 25);
        assertEquals("return { state=1 }", GameHost.awaitLua(25));
    }
}
