/*
 * Robolectric tests showing that a JSON scanner configuration, plus optional native parameters,
 * reaches the views and view models of BatchBarcodeScannerActivity. start() parses the JSON,
 * starts the app, launches the scanner through an activity-result contract, and then builds the
 * activity from the intent that the launch recorded, so the configuration travels the same way as
 * in a real launch. The first test sets every field and adds native parameters that conflict with
 * some of the JSON values. The second test checks the fallbacks for null or missing values.
 */
package io.gallero.sdk.ui.view.barcode.batch.configuration;

import static io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm.*;
import static io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeParam.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import com.google.gson.Gson;
import com.talrolin.plugin.fcmmarketingcloud.cordova.MainActivity;
import io.gallero.sdk.AspectRatio;
import io.gallero.sdk.barcode.*;
import io.gallero.sdk.barcode.entity.*;
import io.gallero.sdk.ui.barcode.R;
import io.gallero.sdk.ui.barcode_scanner.view.barcode.batch.BatchBarcodeScannerActivity;
import io.gallero.sdk.ui.camera.*;
import io.gallero.sdk.ui.view.barcode.*;
import io.gallero.sdk.ui.view.barcode.batch.ListBinding;
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.*;
import io.gallero.sdk_wrapper.SBBWrapperScannersTest;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BatchBarcodeCameraConfigurationHelperTest {

    private static BatchBarcodeScannerActivity start(String json, BatchBarcodeScannerNativeParam... natives) {
        // Single quotes are turned into double quotes so the JSON literals can use ' inside Java
        // strings, which also means no value can contain an apostrophe.
        BatchBarcodeScannerJsonConfiguration config = new Gson().fromJson(json.replace('\'', '"'), BatchBarcodeScannerJsonConfiguration.class);
        MainActivity main = SBBWrapperScannersTest.startApp();
        // Under Robolectric the launch only records a start-for-result on the shadow, and the
        // result callback ignores whatever comes back.
        main.getActivityResultRegistry().register("batch", new BatchBarcodeScannerActivity.ResultContract(), result -> {})
                .launch(new BatchBarcodeScannerConfiguration(config, new BatchBarcodeScannerNativeConfiguration(List.of(natives))));
        // peekNextStartedActivityForResult leaves the recorded intent in place, and the scanner
        // activity is built and set up from exactly that intent.
        return Robolectric.buildActivity(BatchBarcodeScannerActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Returns the flash icon tint for the pressed state first and for the default state second,
     * with 0 when neither matches.
     */
    private static List<Integer> buttons(BatchBarcodeScannerActivity a) {
        android.content.res.ColorStateList c = a.getCameraView().getCameraBinding().getFlashIcon().getImageTintList();
        return List.of(c.getColorForState(new int[]{android.R.attr.state_pressed}, 0), c.getColorForState(new int[]{}, 0));
    }

    private static int bg(View view) {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void everyParameterReachesItsViewOrViewModelNativeOnesLast() {
        BatchBarcodeScannerActivity a = start("{'version':'1','screen':'s','acceptedDocumentFormats':['SEPA'],"
                + "'barcodesExtensionFilter':'ONLY_WITH_EXTENSIONS','cameraOverlayColor':'#80000000','cameraModule':'FRONT',"
                + "'cameraZoomFactor':0.5,'cameraZoomRange':{'minZoom':1,'maxZoom':5},'cancelButtonTitle':'C','engineMode':'LegacyFast',"
                + "'finderLineColor':'#FF0000','finderLineWidth':2.7,'finderTextHint':'H','finderTextHintColor':'#00FF00',"
                + "'finderAspectRatio':{'width':2,'height':1},'topBarButtonsColor':'#0000FF','topBarButtonsInactiveColor':'#FFFF00',"
                + "'flashEnabled':true,'touchToFocusEnabled':true,'orientationLockMode':'LANDSCAPE','minimumTextLength':2,"
                + "'maximumTextLength':30,'minimum1DBarcodesQuietZone':6,'minFocusDistanceLock':true,'stripCheckDigits':true,"
                + "'successBeepEnabled':false,'topBarBackgroundColor':'#FFFFFF','barcodeFormats':['QR_CODE'],'useButtonsAllCaps':false,"
                + "'gs1HandlingMode':'DECODE_FULL','msiPlesseyChecksumAlgorithm':'Mod11IBM','lowPowerMode':true,'barcodesCountText':'%d x',"
                + "'barcodesCountTextColor':'#112233','clearButtonTitle':'W','detailsActionColor':'#445566','detailsBackgroundColor':'#778899',"
                + "'detailsPrimaryColor':'#AABBCC','enableCameraButtonTitle':'A','enableCameraExplanationText':'E','fetchingStateText':'L',"
                + "'noBarcodesTitle':'N','submitButtonTitle':'S','codeDensity':'HIGH','replaceCancelButtonWithIcon':true,"
                + "'cameraPreviewMode':'FIT_IN','autoCancelTimeout':30,'initialScanDelay':2.7,'viewFinderEnabled':false,"
                + "'overlayConfiguration':{'overlayEnabled':true,'highlightedPolygonColor':'#000006'}}",
                new BarcodeFilter(BarcodeEanUpcNoExtensionsFilter.class), new MsiPlesseyChecksumAlgorithms(List.of(Mod1010)),
                new CameraZoomRatio(2f), new CancelButtonIcon(R.mipmap.ic_launcher), new SuccessfulDetectionInterval(500L),
                new DelayAfterFocusCompleteMs(100L));
        BarcodeCameraView c = a.getCameraView();
        BarcodeCameraViewModel m = a.getCameraViewModel();
        FinderViewController f = c.getCameraBinding().getBarcodeScannerView().getFinderViewController();
        // Each native parameter beats its JSON counterpart: Mod1010 wins over Mod11IBM, a zoom
        // ratio of 2 wins over factor 0.5 within the 1 to 5 range, and the detection interval and
        // focus delay come only from the natives. The expected values also show rounding:
        // initialScanDelay 2.7 yields 2000 ms and finderLineWidth 2.7 yields a stroke of 2, so
        // fractions are dropped. '#000006' gains full alpha (0xFF000006), while '#80000000' keeps
        // its own alpha.
        assertEquals(List.of(List.of(BarcodeDocumentFormat.SEPA), EngineMode.LegacyFast, 30, EnumSet.of(Mod1010), BarcodeDensity.HIGH,
                        2000L, false, false, 0x80000000, 2, new AspectRatio(2.0, 1.0), CameraModule.FRONT, 2f, CameraOrientationMode.LANDSCAPE, 0xFF000006,
                        500L, 100L),
                List.of(m.getAcceptedDocumentFormats(), m.getEngineMode(), m.getMaximumTextLength(), m.getMsiPlesseyChecksumAlgorithms(),
                        m.getCodeDensity(), m.initialScanDelayMs, m.autoStopOnSuccess, a.getConfigurationHelper().isPlaySuccessBeep(),
                        f.overlayColor, f.strokeWidth, f.requiredAspectRatios.get(0), c.cameraModule, c.cameraZoomRatio,
                        c.cameraOrientationMode, c.selectionOverlayColors[5], c.getSuccessfulDetectionInterval(),
                        c.getCameraBinding().getBarcodeScannerView().getCameraConfiguration().getDelayAfterFocusCompleteMs()));
        // The cancel view's left drawable must come from the native icon resource, and the barcode
        // filter set natively must reach both the camera and the list view models, replacing the
        // JSON's 'ONLY_WITH_EXTENSIONS'.
        assertEquals(List.of(R.mipmap.ic_launcher, BarcodeEanUpcNoExtensionsFilter.class, m.getBarcodeFilter()), List.of(shadowOf(c.getCameraBinding()
                .getCancelView().getCompoundDrawables()[0]).getCreatedFromResId(), m.getBarcodeFilter().getClass(), a.getListViewModel().barcodeFilter));
        ListBinding lb = a.getListView().getListBinding();
        // '%d x' is shown with zero barcodes as "0 x". The status bar gets -1, which is opaque
        // white from '#FFFFFF', and the decor view carries exactly the light-status-bar flag. The
        // list background and the clear button text take the details colors.
        assertEquals(List.of("H", "A", "0 x", "S", -1, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, 0xFF778899, 0xFF445566),
                List.of(c.getDescriptionBinding().getFinderDescription().getText().toString(),
                        c.getPermissionBinding().getEnableCameraBtn().getText().toString(), lb.getBatchBarcodeItemsCount().getText().toString(),
                        lb.getBatchBarcodeSubmitButton().getText().toString(), a.getWindow().getStatusBarColor(),
                        a.getWindow().getDecorView().getSystemUiVisibility(), bg(a.getListView()),
                        lb.getBatchBarcodeClearButton().getCurrentTextColor()));
    }

    @Test
    public void unsetValuesFallBackToThemeResourceAndDefaultBounds() {
        // Null details colors are expected to give a white list background and 0xFF212121 as the
        // primary color. An empty cameraZoomRange with factor 0.5 is expected to give a zoom of
        // 50.25, while leaving the range out gives 1.
        BatchBarcodeScannerActivity a = start("{'detailsBackgroundColor':null,'detailsPrimaryColor':null,'topBarButtonsColor':'#0000FF',"
                + "'cameraZoomFactor':0.5,'cameraZoomRange':{}}");
        BatchBarcodeScannerActivity b = start("{'topBarButtonsInactiveColor':'#FFFF00','cameraZoomFactor':0.5}");
        assertEquals(List.of(0xFFFFFFFF, 0xFF212121, 50.25f, 1f), List.of(bg(a.getListView()), a.getListView().bottomSheetPrimaryColor,
                a.getCameraView().cameraZoomRatio, b.getCameraView().cameraZoomRatio));
        // With only the active color set, the pressed state takes '#0000FF' and the default state
        // falls back to the inactive resource color; b sets only the inactive color, so the
        // pressed state falls back to colorAccent.
        assertEquals(List.of(0xFF0000FF, a.getColor(R.color.gallero_sdk_camera_tool_button_color_inactive)), buttons(a));
        assertEquals(List.of(a.getColor(R.color.gallero_sdk_colorAccent), 0xFFFFFF00), buttons(b));
    }
}
