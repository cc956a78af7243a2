package io.gallero.sdk.ui.camera;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import io.gallero.sdk.util.log.LoggerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PictureSaveCallbackTest {

    private final GalleroCameraXView view = new GalleroCameraXView(RuntimeEnvironment.getApplication());

    @After
    public void resetLogging() {
        LoggerProvider.setLoggingEnabled(false);
    }

    @Test
    public void savedJpegReachesEveryPictureListener() {
        List<Object[]> pictures = new ArrayList<>();
        view.K.add((image, orientation, front, time) -> pictures.add(new Object[]{image, orientation, front, time}));
        view.K.add((image, orientation, front, time) -> pictures.add(new Object[]{image}));
        view.S = true;
        view.takePicture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 90);

        assertEquals(2, pictures.size());
        byte[] jpeg = (byte[]) pictures.get(0)[0];
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertSame(jpeg, pictures.get(1)[0]);
        assertEquals(90, pictures.get(0)[1]);
        assertEquals(true, pictures.get(0)[2]);
        assertEquals(view.t, pictures.get(0)[3]);
    }

    @Test
    public void errorIsLoggedAndTheViewReset() {
        LoggerProvider.setLoggingEnabled(true);
        view.t = 1234L;
        new PictureSaveCallback(view).onError(JPEGImageSaver.SaveError.ENCODING_FAILED, "disk full", new IOException("disk full"));

        assertEquals(0L, view.t);
        assertTrue(ShadowLog.getLogsForTag("GalleroCameraXView").stream().anyMatch(l -> l.msg.equals("Photo capture failed: disk full")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.throwable instanceof IOException));
    }
}
