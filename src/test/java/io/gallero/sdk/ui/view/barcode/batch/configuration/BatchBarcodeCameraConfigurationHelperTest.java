package io.gallero.sdk.ui.view.barcode.batch.configuration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.gson.Gson;

import io.gallero.sdk.AspectRatio;
import io.gallero.sdk.barcode.BarcodeEanUpcNoExtensionsFilter;
import io.gallero.sdk.barcode.BarcodeExtensionsFilter;
import io.gallero.sdk.barcode.entity.*;
import io.gallero.sdk.ui.barcode.R;
import io.gallero.sdk.ui.barcode_scanner.view.barcode.batch.BatchBarcodeScannerActivity;
import io.gallero.sdk.ui.camera.*;
import io.gallero.sdk.ui.view.barcode.*;
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListView;
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.*;

import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatchBarcodeCameraConfigurationHelperTest {

    private static final String EVERY_PARAMETER = "{'version':'1','screen':'batch','acceptedDocumentFormats':['SEPA'],"
            + "'barcodesExtensionFilter':'ONLY_WITH_EXTENSIONS','cameraOverlayColor':'#80000000','cameraModule':'FRONT',"
            + "'cameraZoomFactor':0.5,'cameraZoomRange':{'minZoom':1,'maxZoom':5},'cancelButtonTitle':'Back','engineMode':'LegacyFast',"
            + "'finderLineColor':'#FF0000','finderLineWidth':2.7,'finderTextHint':'Hint','finderTextHintColor':'#00FF00',"
            + "'finderAspectRatio':{'width':2,'height':1},'topBarButtonsColor':'#0000FF','topBarButtonsInactiveColor':'#FFFF00',"
            + "'flashEnabled':true,'touchToFocusEnabled':true,'orientationLockMode':'LANDSCAPE','minimumTextLength':2,"
            + "'maximumTextLength':30,'minimum1DBarcodesQuietZone':6,'minFocusDistanceLock':true,'stripCheckDigits':true,"
            + "'successBeepEnabled':false,'topBarBackgroundColor':'#FFFFFF','barcodeFormats':['QR_CODE','EAN_13'],"
            + "'useButtonsAllCaps':false,'gs1HandlingMode':'DECODE_FULL','msiPlesseyChecksumAlgorithm':'Mod11IBM','lowPowerMode':true,"
            + "'barcodesCountText':'%d codes','barcodesCountTextColor':'#112233','clearButtonTitle':'Wipe','detailsActionColor':'#445566',"
            + "'detailsBackgroundColor':'#778899','detailsPrimaryColor':'#AABBCC','enableCameraButtonTitle':'Allow',"
            + "'enableCameraExplanationText':'Need camera','fetchingStateText':'Loading','noBarcodesTitle':'None yet',"
            + "'submitButtonTitle':'Done','codeDensity':'HIGH','replaceCancelButtonWithIcon':true,'cameraPreviewMode':'FIT_IN',"
            + "'autoCancelTimeout':30,'initialScanDelay':2.7,'viewFinderEnabled':false,'overlayConfiguration':{'overlayEnabled':true,"
            + "'automaticSelectionEnabled':true,'textFormat':'CODE_AND_TYPE','textColor':'#010203','textContainerColor':'#040506',"
            + "'polygonColor':'#070809','highlightedTextColor':'#0A0B0C','highlightedTextContainerColor':'#0D0E0F',"
            + "'highlightedPolygonColor':'#101112'}}";

    private static BatchBarcodeScannerActivity start(String json, BatchBarcodeScannerNativeParam... natives) {
        BatchBarcodeScannerJsonConfiguration config = new Gson().fromJson(json.replace('\'', '"'), BatchBarcodeScannerJsonConfiguration.class);
        BatchBarcodeScannerConfiguration both = new BatchBarcodeScannerConfiguration(config, new BatchBarcodeScannerNativeConfiguration(List.of(natives)));
        return Robolectric.buildActivity(BatchBarcodeScannerActivity.class,
                new BatchBarcodeScannerActivity.ResultContract().createIntent(RuntimeEnvironment.getApplication(), both)).setup().get();
    }

    private static int color(ColorStateList colors, int state) {
        return colors.getColorForState(new int[]{state}, 0);
    }

    private static int iconOf(CancelView cancel) {
        return shadowOf(cancel.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void everyParameterReachesItsViewOrViewModel() {
        BatchBarcodeScannerActivity a = start(EVERY_PARAMETER);
        BarcodeCameraView cam = a.getCameraView();
        BarcodeCameraViewModel vm = a.getCameraViewModel();
        BatchBarcodeListView list = a.getListView();
        CameraBinding bar = cam.getCameraBinding();
        PermissionBinding perm = cam.getPermissionBinding();
        FinderViewController finder = bar.getBarcodeScannerView().getFinderViewController();

        assertEquals(List.of(BarcodeDocumentFormat.SEPA), vm.getAcceptedDocumentFormats());
        assertTrue(vm.getBarcodeFilter() instanceof BarcodeExtensionsFilter);
        assertSame(vm.getBarcodeFilter(), a.getListViewModel().barcodeFilter);
        assertEquals(0x80000000, finder.overlayColor);
        assertEquals(CameraModule.FRONT, cam.cameraModule);
        assertEquals(3f, cam.cameraZoomRatio, 0f);
        assertEquals(new ZoomRange(1f, 5f), cam.cameraZoomRange);
        assertEquals("", bar.getCancelView().getText().toString());
        assertEquals(R.drawable.gallero_arrow_back_24, iconOf(bar.getCancelView()));
        assertEquals(EngineMode.LegacyFast, vm.getEngineMode());
        assertEquals(0xFFFF0000, finder.strokeColor);
        assertEquals(2, finder.strokeWidth);
        assertEquals("Hint", cam.getDescriptionBinding().getFinderDescription().getText().toString());
        assertEquals(0xFF00FF00, cam.getDescriptionBinding().getFinderDescription().getCurrentTextColor());
        assertEquals(List.of(new AspectRatio(2.0, 1.0)), finder.requiredAspectRatios);
        ColorStateList buttons = bar.getFlashIcon().getImageTintList();
        assertEquals(0xFF0000FF, color(buttons, android.R.attr.state_checked));
        assertEquals(0xFFFFFF00, color(buttons, -android.R.attr.state_checked));
        assertEquals(0xFFFFFF00, color(bar.getCancelView().getTextColors(), -android.R.attr.state_checked));
        assertEquals(0xFF0000FF, perm.getEnableCameraBtn().getCurrentTextColor());
        assertEquals(0xFF0000FF, perm.getCameraPermissionDescription().getCurrentTextColor());
        assertTrue(vm.getFlashEnabled());
        assertTrue(bar.getBarcodeScannerView().getCameraConfiguration().autoFocusOnTouch);
        assertEquals(CameraOrientationMode.LANDSCAPE, cam.cameraOrientationMode);
        assertEquals(2, vm.getMinimumTextLength());
        assertEquals(30, vm.getMaximumTextLength());
        assertEquals(6, vm.getMinimum1DQuietZoneSize());
        assertTrue(cam.minFocusDistanceLocked);
        assertTrue(vm.getStripCheckDigits());
        assertFalse(a.getConfigurationHelper().isPlaySuccessBeep());
        assertEquals(0xFFFFFFFF, a.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, a.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) bar.getCameraTopToolbar().getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) perm.getCameraPermissionView().getBackground()).getColor());
        assertEquals(List.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13), vm.getBarcodeFormatsFilter());
        assertFalse(bar.getCancelView().isAllCaps() || perm.getEnableCameraBtn().isAllCaps());
        assertEquals(Gs1Handling.DECODE_FULL, vm.getGs1HandlingMode());
        assertEquals(EnumSet.of(MSIPlesseyChecksumAlgorithm.Mod11IBM), vm.getMsiPlesseyChecksumAlgorithms());
        assertTrue(vm.getLowPowerMode());
        assertEquals("0 codes", list.getListBinding().getBatchBarcodeItemsCount().getText().toString());
        assertEquals(0xFF112233, list.getListBinding().getBatchBarcodeItemsCount().getCurrentTextColor());
        assertEquals("Wipe", list.getListBinding().getBatchBarcodeClearButton().getText().toString());
        assertEquals(0xFF778899, ((ColorDrawable) list.getBackground()).getColor());
        assertEquals(0xFFAABBCC, list.bottomSheetPrimaryColor);
        assertEquals("Allow", perm.getEnableCameraBtn().getText().toString());
        assertEquals("Need camera", perm.getCameraPermissionDescription().getText().toString());
        assertEquals("Loading", list.itemsLoadingText);
        assertEquals("None yet", list.getListBinding().getBatchBarcodeVerticalEmptyView().getText().toString());
        assertEquals("Done", list.getListBinding().getBatchBarcodeSubmitButton().getText().toString());
        assertEquals(BarcodeDensity.HIGH, vm.getCodeDensity());
        assertEquals(CameraPreviewMode.FIT_IN, cam.cameraPreviewMode);
        assertEquals(30, vm.autoCancelTimeout);
        assertEquals(2000L, vm.initialScanDelayMs);
        assertFalse(finder.finderEnabled);
        assertTrue(cam.selectionOverlayEnabled && vm.automaticSelectionEnabled && a.getListViewModel().selectionLayerEnabled);
        assertFalse(vm.autoStopOnSuccess);
        assertEquals(0L, cam.getSuccessfulDetectionInterval());
        assertEquals(BarcodeOverlayTextFormat.CODE_AND_TYPE, cam.selectionOverlayTextFormat);
        assertArrayEquals(new Integer[]{0xFF010203, 0xFF040506, 0xFF070809, 0xFF0A0B0C, 0xFF0D0E0F, 0xFF101112}, cam.selectionOverlayColors);
    }

    @Test
    public void unsetDetailsColoursComeFromTheActivityTheme() {
        BatchBarcodeListView list = start("{'detailsBackgroundColor':null,'detailsPrimaryColor':null}").getListView();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getBackground()).getColor());
        assertEquals(0xFF212121, list.bottomSheetPrimaryColor);
    }

    @Test
    public void aTopBarColourNotGivenFallsBackToItsResourceColour() {
        Activity a = start("{'topBarButtonsColor':'#0000FF'}");
        ColorStateList onlyActive = ((BatchBarcodeScannerActivity) a).getCameraView().getCameraBinding().getFlashIcon().getImageTintList();
        assertEquals(0xFF0000FF, color(onlyActive, android.R.attr.state_pressed));
        assertEquals(a.getColor(R.color.gallero_sdk_camera_tool_button_color_inactive), color(onlyActive, -android.R.attr.state_checked));
        a = start("{'topBarButtonsInactiveColor':'#FFFF00'}");
        ColorStateList onlyInactive = ((BatchBarcodeScannerActivity) a).getCameraView().getCameraBinding().getFlashIcon().getImageTintList();
        assertEquals(a.getColor(R.color.gallero_sdk_colorAccent), color(onlyInactive, android.R.attr.state_checked));
        assertEquals(0xFFFFFF00, color(onlyInactive, -android.R.attr.state_checked));
    }

    @Test
    public void zoomFactorUsesDefaultBoundsAndNeedsARange() {
        assertEquals(50.25f, start("{'cameraZoomFactor':0.5,'cameraZoomRange':{}}").getCameraView().cameraZoomRatio, 0f);
        assertEquals(1f, start("{'cameraZoomFactor':0.5}").getCameraView().cameraZoomRatio, 0f);
    }

    @Test
    public void nativeParametersOverrideJsonOnes() {
        BatchBarcodeScannerActivity a = start("{'barcodesExtensionFilter':'ONLY_WITH_EXTENSIONS','msiPlesseyChecksumAlgorithm':'Mod10',"
                        + "'cameraZoomFactor':0.5,'cameraZoomRange':{'minZoom':1,'maxZoom':5},'replaceCancelButtonWithIcon':true,"
                        + "'overlayConfiguration':{'overlayEnabled':true}}",
                new BatchBarcodeScannerNativeParam.BarcodeFilter(BarcodeEanUpcNoExtensionsFilter.class),
                new BatchBarcodeScannerNativeParam.MsiPlesseyChecksumAlgorithms(List.of(MSIPlesseyChecksumAlgorithm.Mod1010)),
                new BatchBarcodeScannerNativeParam.CameraZoomRatio(2f),
                new BatchBarcodeScannerNativeParam.CancelButtonIcon(R.mipmap.ic_launcher),
                new BatchBarcodeScannerNativeParam.SuccessfulDetectionInterval(500L),
                new BatchBarcodeScannerNativeParam.DelayAfterFocusCompleteMs(100L));
        BarcodeCameraView cam = a.getCameraView();
        assertTrue(a.getCameraViewModel().getBarcodeFilter() instanceof BarcodeEanUpcNoExtensionsFilter);
        assertSame(a.getCameraViewModel().getBarcodeFilter(), a.getListViewModel().barcodeFilter);
        assertEquals(EnumSet.of(MSIPlesseyChecksumAlgorithm.Mod1010), a.getCameraViewModel().getMsiPlesseyChecksumAlgorithms());
        assertEquals(2f, cam.cameraZoomRatio, 0f);
        assertEquals(R.mipmap.ic_launcher, iconOf(cam.getCameraBinding().getCancelView()));
        assertEquals(500L, cam.getSuccessfulDetectionInterval());
        assertEquals(100L, cam.getCameraBinding().getBarcodeScannerView().getCameraConfiguration().getDelayAfterFocusCompleteMs());
    }
}
