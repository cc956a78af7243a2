/*
 * Robolectric tests of the barcode and batch scanners started through SBBWrapperOperations.
 * startApp() initializes the SDK with no key (trial mode) and then builds MainActivity; other test
 * classes reuse it. Each test starts a scanner for a result, builds the scanner activity from the
 * recorded intent, feeds it QR bitmaps frame by frame, and hands its result back to MainActivity,
 * which completes the Recorder. The second half of each test closes an open scanner and expects a
 * cancel error.
 */
package io.gallero.sdk_wrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrolin.plugin.fcmmarketingcloud.cordova.MainActivity;
import io.gallero.sdk.ui.barcode_scanner.view.barcode.BarcodeScannerActivity;
import io.gallero.sdk.ui.barcode_scanner.view.barcode.batch.BatchBarcodeScannerActivity;
import io.gallero.sdk_wrapper.SBBWrapperOperationsTest.Recorder;
import io.gallero.sdk_wrapper.barcode.SBBWrapperOperations;
import io.gallero.sdk_wrapper.exceptions.SBWrapperExceptions.SBWrapperOperationCanceled;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SBBWrapperScannersTest {

    private MainActivity main;

    private static Recorder await(Recorder r) {
        // A single idle is enough here because these results arrive through main-looper work and
        // no background threads are involved.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("no result", r.done);
        return r;
    }

    private static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 160, 160);
        int[] pixels = new int[160 * 160];
        // Pixels are row-major, so index i maps to x = i % 160 and y = i / 160; dark modules
        // become opaque black and the rest -1, which is opaque white.
        for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % 160, i / 160) ? 0xFF000000 : -1;
        return Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888);
    }

    private <T extends Activity> T started(Class<T> type) {
        // The peek leaves the start in place, so deliver() can still take it afterwards.
        return Robolectric.buildActivity(type, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** As Android does when the scanner has finished. */
    private Recorder deliver(Activity scanner, Recorder r) {
        // getNextStartedActivityForResult removes the recorded start, so the next started() call
        // sees the next scanner launch.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return await(r);
    }

    private static String barcodes(Recorder r) throws Exception {
        JSONArray barcodes = new JSONObject((String) r.result).getJSONArray("barcodes");
        StringBuilder s = new StringBuilder();
        // Texts are joined with trailing spaces and followed by the first barcode's type, giving
        // strings such as "one two QR_CODE".
        for (int i = 0; i < barcodes.length(); i++) s.append(barcodes.getJSONObject(i).getString("text")).append(' ');
        return s + barcodes.getJSONObject(0).getString("type");
    }

    /** As the app starts: the SDK with no key (the trial) first, then MainActivity. */
    public static MainActivity startApp() {
        // The anonymous Recorder subclass calls initializeSdk with itself from its instance
        // initializer, and the assertion requires that no error came back.
        assertNull(await(new Recorder() {{ SBBWrapperOperations.initializeSdk(RuntimeEnvironment.getApplication(), new JSONObject(), this); }}).error);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Before
    public void start() {
        main = startApp();
    }

    @Test
    public void barcodeScannerSendsTheFirstAcceptedBarcodeOrIsClosed() throws Exception {
        Recorder r = new Recorder(), cancelled = new Recorder(), closed = new Recorder();
        SBBWrapperOperations.startBarcodeScanner(main, new JSONObject().put("barcodeValueFilter", "hello.*"), r);
        BarcodeScannerActivity scanner = started(BarcodeScannerActivity.class);
        // The filter lets "hello" through and drops "other", so only the second frame produces the
        // result.
        scanner.getCameraView().onFrame(qr("other"));
        scanner.getCameraView().onFrame(qr("hello"));
        assertEquals("hello QR_CODE", barcodes(deliver(scanner, r)));

        SBBWrapperOperations.startBarcodeScanner(main, new JSONObject(), cancelled);
        scanner = started(BarcodeScannerActivity.class);
        SBBWrapperOperations.closeBarcodeScanner(main, closed);
        // Because of &&, the scanner's result is delivered only once the close call itself has
        // completed.
        assertTrue(await(closed).done && deliver(scanner, cancelled).error instanceof SBWrapperOperationCanceled);
    }

    @Test
    public void batchScannerSubmitsTheListedBarcodesOrIsClosed() throws Exception {
        Recorder r = new Recorder(), cancelled = new Recorder(), closed = new Recorder();
        SBBWrapperOperations.startBatchBarcodeScanner(main, new JSONObject().put("minimumTextLength", 3), r);
        BatchBarcodeScannerActivity scanner = started(BatchBarcodeScannerActivity.class);
        // "ab" is below the minimum length of 3 and the second "one" repeats a listed text, so
        // only "one" and "two" are listed.
        for (String text : new String[]{"one", "ab", "two", "one"}) scanner.getCameraView().onFrame(qr(text));
        scanner.getListView().getListBinding().getBatchBarcodeSubmitButton().performClick();
        assertEquals("one two QR_CODE", barcodes(deliver(scanner, r)));

        SBBWrapperOperations.startBatchBarcodeScanner(main, new JSONObject(), cancelled);
        scanner = started(BatchBarcodeScannerActivity.class);
        SBBWrapperOperations.closeBatchBarcodeScanner(main, closed);
        assertTrue(await(closed).done && deliver(scanner, cancelled).error instanceof SBWrapperOperationCanceled);
    }
}
