/*
 * Robolectric tests of the picture path of GalleroCameraXView. takePicture() encodes a bitmap as
 * JPEG and hands it, with orientation, camera side and capture time, to each registered picture
 * listener in order. PictureSaveCallback.onError() logs the failure and sets captureTime back to
 * 0. Each test first starts the app through SBBWrapperScannersTest.startApp() and only then builds
 * the view.
 */
package io.gallero.sdk.ui.camera;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import io.gallero.sdk.util.log.LoggerProvider;
import io.gallero.sdk_wrapper.SBBWrapperScannersTest;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PictureSaveCallbackTest {

    private GalleroCameraXView view;

    @Before
    public void startBehindTheLicence() {
        SBBWrapperScannersTest.startApp();
        view = new GalleroCameraXView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedJpegReachesEveryPictureListener() {
        List<Object> got = new ArrayList<>();
        // The first listener records all four arguments and the second only the image, so got ends
        // with five entries: image, orientation, front, time, image.
        view.pictureListeners.add((image, orientation, front, time) -> got.addAll(List.of(image, orientation, front, time)));
        view.pictureListeners.add((image, orientation, front, time) -> got.add(image));
        view.isFrontCamera = true;
        view.takePicture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 90);
        byte[] jpeg = (byte[]) got.get(0);
        // The first two bytes, read big-endian, must be 0xFFD8, the JPEG start-of-image marker.
        // Arrays compare by identity in List.equals, so matching jpeg at both ends proves that
        // both listeners got the same array.
        assertEquals(List.of(0xFFD8, jpeg, 90, true, view.captureTime, jpeg), List.of((jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF, got.get(0),
                got.get(1), got.get(2), got.get(3), got.get(4)));
    }

    @Test
    public void errorIsLoggedAndTheViewReset() {
        // Logging is on only around the call, so ShadowLog holds just the lines written by
        // onError.
        LoggerProvider.setLoggingEnabled(true);
        view.captureTime = 1234L;
        new PictureSaveCallback(view).onError(JPEGImageSaver.SaveError.ENCODING_FAILED, "full", new java.io.IOException());
        LoggerProvider.setLoggingEnabled(false);
        assertEquals(0L, view.captureTime);
        assertEquals("Photo capture failed: full", ShadowLog.getLogsForTag("GalleroCameraXView").get(0).msg);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.throwable instanceof java.io.IOException));
    }
}
