package io.gallero.sdk_wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.gallero.sdk_wrapper.barcode.SBBWrapperOperations;
import io.gallero.sdk_wrapper.exceptions.SBWrapperExceptions;
import io.gallero.sdk_wrapper.interfaces.SBWrapperResultDelegate;
import io.gallero.sdk_wrapper.utils.SBWrapperSDKChecks;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SBBWrapperOperationsTest {

    static class Recorder implements SBWrapperResultDelegate {
        Object result;
        Exception error;
        boolean done;

        @Override public void onSuccess(Object result) { this.result = result; done = true; }

        @Override public void onFailure(Exception error) { this.error = error; done = true; }
    }

    private Application app;
    private File sdkDir;

    @Before
    public void setUp() {
        SBWrapperSDKChecks.setInitialized(false);
        app = RuntimeEnvironment.getApplication();
        sdkDir = new File(app.getCacheDir(), "sdk");
    }

    private static Recorder await(Recorder r) throws InterruptedException {
        for (int i = 0; i < 1000 && !r.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!r.done) Thread.sleep(10);
        }
        assertTrue("no result", r.done);
        return r;
    }

    private Recorder init(String extra) throws Exception {
        Recorder r = new Recorder();
        SBBWrapperOperations.initializeSdk(app, new JSONObject("{\"loggingEnabled\":true," + extra
                + "\"storageBaseDirectory\":\"" + Uri.fromFile(sdkDir) + "\"}"), r);
        return await(r);
    }

    private Recorder detect(String uri) throws Exception {
        Recorder r = new Recorder();
        SBBWrapperOperations.detectBarcodesOnImage(new JSONObject()
                .put("imageFileUri", uri).put("barcodeFormats", new JSONArray().put("QR_CODE")), r);
        return await(r);
    }

    private Recorder extract(String uri) throws Exception {
        Recorder r = new Recorder();
        SBBWrapperOperations.extractImagesFromPDF(new JSONObject().put("pdfFilePath", uri)
                .put("compressFormat", "PNG").put("quality", 80).put("scaling", 1.5), r);
        return await(r);
    }

    @Test
    public void initializeSdkStartsTrialAndSetsStorage() throws Exception {
        Recorder r = init("");
        assertEquals("Gallero Barcode SDK initialized in trial mode. You can now test all features for 60 seconds.", r.result);
        assertTrue(SBWrapperSDKChecks.INSTANCE.isInitialized());
        assertTrue(io.gallero.sdk.util.log.LoggerProvider.getLoggingEnabled());
    }

    @Test
    public void getLicenseInfoReportsTrial() throws Exception {
        init("");
        Recorder r = new Recorder();
        SBBWrapperOperations.getLicenseInfo(r);
        JSONObject info = new JSONObject((String) await(r).result);
        assertTrue(info.getBoolean("isLicenseValid"));
        assertEquals("StatusTrial", info.getString("licenseStatus"));
    }

    @Test
    public void detectBarcodesOnImageReadsQrCode() throws Exception {
        init("");
        BitMatrix matrix = new QRCodeWriter().encode("hello wrapper", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        File png = new File(app.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", png);

        JSONObject barcode = new JSONObject((String) detect(Uri.fromFile(png).toString()).result)
                .getJSONArray("barcodes").getJSONObject(0);
        assertEquals("hello wrapper", barcode.getString("text"));
        assertEquals("QR_CODE", barcode.getString("type"));
    }

    @Test
    public void extractImagesFromPdfWritesPagesToWrapperStorage() throws Exception {
        init("");
        File pdf = new File(app.getCacheDir(), "two.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(100, 80)));
            document.addPage(new PDPage(new PDRectangle(100, 80)));
            document.save(pdf);
        }
        JSONArray uris = new JSONArray((String) extract(Uri.fromFile(pdf).toString()).result);
        assertEquals(2, uris.length());
        File page = new File(Uri.parse(uris.getString(1)).getPath());
        assertEquals(new File(sdkDir, "sbw_storage"), page.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page.getPath(), options);
        assertEquals(150, options.outWidth);
        assertEquals(120, options.outHeight);
    }

    @Test
    public void cleanupEmptiesImageFolderAndWrapperStorage() throws Exception {
        init("");
        File image = new File(sdkDir, "barcode_images/a.jpg");
        File page = new File(sdkDir, "sbw_storage/p.png");
        assertTrue(image.getParentFile().mkdirs() | page.getParentFile().mkdirs());
        assertTrue(image.createNewFile() && page.createNewFile());
        Recorder r = new Recorder();
        SBBWrapperOperations.cleanup(r);
        assertEquals("Cleanup successfully done.", await(r).result);
        assertFalse(image.exists() || page.exists());
    }

    @Test
    public void callsFailBeforeInitializeAndAfterTrialExpiry() throws Exception {
        Recorder r = new Recorder();
        SBBWrapperOperations.getLicenseInfo(r);
        assertTrue(await(r).error instanceof SBWrapperExceptions.SBWrapperSDKNotInitializedError);

        init("");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Recorder expired = new Recorder();
        SBBWrapperOperations.cleanup(expired);
        assertTrue(await(expired).error instanceof SBWrapperExceptions.SBWrapperLicenseError);
        assertTrue(expired.error.getMessage().contains("expired"));
    }

    @Test
    public void licenseKeyIsRefused() throws Exception {
        Recorder r = init("\"licenseKey\":\"ANY-KEY\",");
        assertTrue(((String) r.result).startsWith("Gallero Barcode SDK initialized with invalid license key. "));
        Recorder detect = detect("file:///none.png");
        assertTrue(detect.error instanceof SBWrapperExceptions.SBWrapperLicenseError);
    }

    @Test
    public void invalidImageAndPdfUrisFail() throws Exception {
        init("");
        assertTrue(detect("not a uri").error instanceof SBWrapperExceptions.SBWrapperUriParsingError);
        assertTrue(extract("/no/scheme.pdf").error instanceof SBWrapperExceptions.SBWrapperUriParsingError);
    }

    @Test
    public void badStorageBaseDirectoryFailsInitialization() throws Exception {
        Recorder r = new Recorder();
        SBBWrapperOperations.initializeSdk(app, new JSONObject("{\"storageBaseDirectory\":\"no dir\"}"), r);
        assertTrue(await(r).error instanceof SBWrapperExceptions.SBWrapperUriParsingError);
        assertNull(r.result);
        assertFalse(SBWrapperSDKChecks.INSTANCE.isInitialized());
    }
}
