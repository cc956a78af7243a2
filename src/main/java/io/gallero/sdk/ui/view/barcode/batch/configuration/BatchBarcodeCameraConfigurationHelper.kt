/*
 * Pushes batch barcode scanner settings from a JSON configuration and a native configuration onto
 * the camera view, the camera view model, the batch list view and the batch list view model.
 * setConfiguration only stores the two configurations, and applyConfigurationValue reads them
 * afterwards, so it must be called second. Without stored configurations, both parameter lists are
 * empty and nothing changes. JSON parameters are applied first and native parameters second. A
 * native filter, MSI Plessey algorithm set, detection interval, zoom ratio or cancel icon
 * therefore replaces the value a JSON parameter set for the same target. playSuccessBeep is the
 * one result kept on the helper for callers to read after applying.
 */
package io.gallero.sdk.ui.view.barcode.batch.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import io.gallero.sdk.barcode.BarcodeEanUpcNoExtensionsFilter
import io.gallero.sdk.barcode.BarcodeExtensionsFilter
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.configuration.json.JsonBarcodesExtensionFilter
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListView
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListViewModel
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.getIterator
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeParam
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerParameter
import io.gallero.sdk.ui.view.barcode.configuration.json.toSdk

import java.util.EnumSet

import kotlin.math.roundToInt

/**
 * Holds the configurations between setConfiguration and applyConfigurationValue, plus the beep
 * flag that applying may change. The views and view models are not kept; each apply call receives
 * them again.
 */
class BatchBarcodeCameraConfigurationHelper {
    /**
     * JSON configuration. When null, getIterator is never called and no JSON parameter is applied.
     */
    private var config: BatchBarcodeScannerJsonConfiguration? = null
    /**
     * Native configuration. When null, no native parameter is applied.
     */
    private var nativeConfig: BatchBarcodeScannerNativeConfiguration? = null

    /**
     * Java callers see the getter as isPlaySuccessBeep. It stays true unless a SuccessBeepEnabled
     * parameter sets it during applyConfigurationValue.
     */
    @get:JvmName("isPlaySuccessBeep")
    var playSuccessBeep: Boolean = true
        private set

    /**
     * Replaces both stored configurations, and null clears one. Nothing is applied here, so views
     * change only on the next applyConfigurationValue call.
     */
    fun setConfiguration(config: BatchBarcodeScannerJsonConfiguration?, nativeConfig: BatchBarcodeScannerNativeConfiguration?) {
        this.config = config
        this.nativeConfig = nativeConfig
    }

    /**
     * Precondition: every parameter in the JSON list whose branch uses !! has a non-null matching
     * field, or the call throws a NullPointerException partway through. Settings applied before
     * the throw stay applied.
     */
    fun applyConfigurationValue(barcodeCameraView: BarcodeCameraView,
                                barcodeCameraViewModel: BarcodeCameraViewModel,
                                batchBarcodeListViewModel: BatchBarcodeListViewModel,
                                batchBarcodeListView: BatchBarcodeListView,
                                context: Context) {

        // Bound child views of the camera view, read by most branches below.
        val cameraBinding = barcodeCameraView.cameraBinding

        // The list order from getIterator is the order values are applied. Where two parameters
        // write the same target, the later one wins.
        val params: List<BatchBarcodeScannerParameter> = config?.getIterator() ?: emptyList()
        val nativeParams: List<BatchBarcodeScannerNativeParam> = nativeConfig?.getIterator() ?: emptyList()

        params.forEach { param ->
            when(param) {
                BatchBarcodeScannerParameter.Version, BatchBarcodeScannerParameter.Screen -> {
                    // nothing to apply to the views
                }
                // Each JSON format is converted one by one, and the resulting list replaces the
                // view model's accepted formats.
                BatchBarcodeScannerParameter.AcceptedDocumentFormats -> { // #2
                    barcodeCameraViewModel.acceptedDocumentFormats = config?.acceptedDocumentFormats!!.map { it.toSdk() }
                }
                BatchBarcodeScannerParameter.BarcodesExtensionFilter -> { // #3
                    // Any other value, including null, gives no filter, so the filter already on
                    // both view models is kept.
                    val filter = when (config?.barcodesExtensionFilter) {
                        JsonBarcodesExtensionFilter.ONLY_WITH_EXTENSIONS ->
                            BarcodeExtensionsFilter()
                        JsonBarcodesExtensionFilter.ONLY_WITHOUT_EXTENSIONS ->
                            BarcodeEanUpcNoExtensionsFilter()
                        else -> null
                    }
                    // The same instance goes to the camera view model and the list view model, so
                    // both filter barcodes with one object.
                    filter?.let {
                        barcodeCameraViewModel.barcodeFilter = it
                        batchBarcodeListViewModel.setBarcodeFilter(it)
                    }
                }
                BatchBarcodeScannerParameter.CameraOverlayColor -> // #4
                    cameraBinding.barcodeScannerView.finderViewController
                        .setOverlayColor(config?.cameraOverlayColor!!.toSdk())
                BatchBarcodeScannerParameter.CameraModule -> // #5
                    barcodeCameraView.setCameraModule(config?.cameraModule!!.toSdk())
                // The factor is used only when cameraZoomRange is also set; otherwise it is
                // ignored. Missing bounds default to 0.5 and 100. Example: min 1, max 5, factor
                // 0.5 gives 1 + 4 × 0.5 = 3. With both bounds missing and factor 0.1, the result
                // is 0.5 + 99.5 × 0.1 = 10.45.
                BatchBarcodeScannerParameter.CameraZoomFactor -> {// #6
                    config?.cameraZoomRange?.let { range ->
                        val max: Float = range.maxZoom?.toFloat() ?: 100f
                        val min: Float = range.minZoom?.toFloat() ?: .5f
                        // normalise the value: min + (max - min) * zoomFactor
                        barcodeCameraView.setCameraZoomRatio((min + (max - min) * config?.cameraZoomFactor!!).toFloat())
                    }
                }
                // Sets the zoom range on the view separately from the ratio computed in the
                // CameraZoomFactor branch.
                BatchBarcodeScannerParameter.CameraZoomRange -> { // #7
                    barcodeCameraView.setCameraZoomRange(config?.cameraZoomRange!!.toSdk())
                }
                BatchBarcodeScannerParameter.CancelButtonTitle -> { // #8
                    cameraBinding.cancelView.setText(config?.cancelButtonTitle!!)
                }
                BatchBarcodeScannerParameter.EngineMode -> { // #9
                    barcodeCameraViewModel.engineMode = config?.engineMode!!.toSdk()
                }
                BatchBarcodeScannerParameter.FinderLineColor -> { // #10
                    cameraBinding.barcodeScannerView.finderViewController
                        .setStrokeColor(config?.finderLineColor!!.toSdk())
                }
                BatchBarcodeScannerParameter.FinderLineWidth -> { // #11
                    // The width is truncated to a whole dp before conversion, then rounded to
                    // pixels. Example: 2.7 becomes 2 dp, which is 6 px at density 3.0.
                    cameraBinding.barcodeScannerView.finderViewController
                        .setStrokeWidth(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, config?.finderLineWidth!!.toInt().toFloat(),
                            barcodeCameraView.context.resources.displayMetrics
                        ).roundToInt())
                }
                BatchBarcodeScannerParameter.FinderTextHint -> { // #12
                    barcodeCameraView.descriptionBinding
                        .finderDescription.text = config?.finderTextHint!!
                }
                BatchBarcodeScannerParameter.FinderTextHintColor -> { // #13
                    barcodeCameraView.descriptionBinding.finderDescription
                        .setTextColor(config?.finderTextHintColor!!.toSdk())
                }
                BatchBarcodeScannerParameter.FinderAspectRatio -> { // #14
                    cameraBinding.barcodeScannerView.finderViewController
                        .setRequiredAspectRatios(listOf(config?.finderAspectRatio!!.toSdk()))
                }
                // Both parameters share this branch. When both are listed, it runs twice with the
                // same result. Each color falls back to a resource color when its own parameter is
                // absent. Example: only the inactive color is set, so the active color is the
                // accent color.
                BatchBarcodeScannerParameter.TopBarButtonsColor, BatchBarcodeScannerParameter.TopBarButtonsInactiveColor -> { // #25 #26
                    val activeColor = if (params.contains(BatchBarcodeScannerParameter.TopBarButtonsColor)) {
                        config?.topBarButtonsColor?.toSdk()!!
                    } else {
                        ContextCompat.getColor(barcodeCameraView.context, R.color.gallero_sdk_colorAccent)
                    }
                    val inactiveColor = if (params.contains(BatchBarcodeScannerParameter.TopBarButtonsInactiveColor)) {
                        config?.topBarButtonsInactiveColor?.toSdk()!!
                    } else {
                        ContextCompat.getColor(barcodeCameraView.context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                    }

                    // State lists take the first matching row. A pressed button therefore shows
                    // the active color whether or not it is checked, and only unchecked, unpressed
                    // buttons show the inactive color.
                    val colorStateList = ColorStateList(
                            arrayOf(
                                    intArrayOf(android.R.attr.state_pressed),
                                    intArrayOf(android.R.attr.state_checked),
                                    intArrayOf(-android.R.attr.state_checked)
                            ),
                            intArrayOf(
                                    activeColor,
                                    activeColor,
                                    inactiveColor
                            ))

                    cameraBinding.flashIcon.setColorFilter(colorStateList)
                    cameraBinding.cancelView.setColorFilter(colorStateList, activeColor)
                    // The camera permission text, button and icon take only the active color, not
                    // the state list.
                    barcodeCameraView.permissionBinding.cameraPermissionDescription.setTextColor(activeColor)
                    barcodeCameraView.permissionBinding.enableCameraBtn.setTextColor(activeColor)
                    barcodeCameraView.permissionBinding.cameraPermissionIcon.setColorFilter(activeColor)
                }
                BatchBarcodeScannerParameter.FlashEnabled -> { // #15
                    barcodeCameraViewModel.flashEnabled = config?.flashEnabled!!
                }
                BatchBarcodeScannerParameter.TouchToFocusEnabled -> { // #16
                    cameraBinding.barcodeScannerView.cameraConfiguration
                        .setAutoFocusOnTouch(config?.touchToFocusEnabled!!)
                }
                BatchBarcodeScannerParameter.OrientationLockMode -> { // #17
                    // The conversion may yield null. In that case the orientation mode is left as
                    // it was.
                    config?.orientationLockMode!!.toSdk()?.let {
                        barcodeCameraView.setCameraOrientationMode(it)
                    }
                }
                BatchBarcodeScannerParameter.MinimumTextLength -> { // #18
                    barcodeCameraViewModel.minimumTextLength = config?.minimumTextLength!!
                }
                BatchBarcodeScannerParameter.MaximumTextLength -> { // #19
                    barcodeCameraViewModel.maximumTextLength = config?.maximumTextLength!!
                }
                BatchBarcodeScannerParameter.Minimum1DBarcodesQuietZone -> { // #20
                    barcodeCameraViewModel.minimum1DQuietZoneSize = config?.minimum1DBarcodesQuietZone!!
                }
                BatchBarcodeScannerParameter.MinFocusDistanceLock -> { // #21
                    barcodeCameraView.lockMinFocusDistance(config?.minFocusDistanceLock!!)
                }
                BatchBarcodeScannerParameter.StripCheckDigits -> { // #22
                    barcodeCameraViewModel.stripCheckDigits = config?.stripCheckDigits!!
                }
                // The only branch that changes helper state instead of a view or view model.
                BatchBarcodeScannerParameter.SuccessBeepEnabled -> { // #23
                    playSuccessBeep = config?.successBeepEnabled!!
                }
                BatchBarcodeScannerParameter.TopBarBackgroundColor -> { // #24
                    // The color is converted once and reused for the status bar, toolbar and
                    // permission view.
                    val color = config?.topBarBackgroundColor!!.toSdk()

                    // Set status bar color
                    (barcodeCameraView.context as Activity).window?.apply {
                        // The system bar background flag is added so the window draws the status
                        // bar color set next.
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        statusBarColor = color
                    }
                    // Dark status bar icons on light backgrounds
                    (barcodeCameraView.context as Activity).window
                            ?.decorView?.apply {
                        // Luminance runs from 0 to 1. White (1.0) gets light-status-bar mode,
                        // which means dark icons. Black (0.0) leaves the current flags untouched.
                        // Assigning systemUiVisibility replaces every other visibility flag, not
                        // just this one.
                        if (ColorUtils.calculateLuminance(color) > 0.5) {
                            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                    }

                    cameraBinding.cameraTopToolbar.setBackgroundColor(color)
                    barcodeCameraView.permissionBinding.cameraPermissionView.setBackgroundColor(color)
                }
                BatchBarcodeScannerParameter.BarcodeFormats -> { // #27
                    barcodeCameraViewModel.barcodeFormatsFilter = config?.barcodeFormats!!.map { it.toSdk() }
                }
                BatchBarcodeScannerParameter.UseButtonsAllCaps -> { // #28
                    // The same flag is applied to both the cancel view and the enable-camera
                    // button.
                    cameraBinding.cancelView.setAllCaps(config?.useButtonsAllCaps!!)
                    barcodeCameraView.permissionBinding.enableCameraBtn.isAllCaps = config?.useButtonsAllCaps!!
                }
                BatchBarcodeScannerParameter.Gs1HandlingMode -> { // #29
                    barcodeCameraViewModel.gs1HandlingMode = config?.gs1HandlingMode!!.toSdk()
                }
                BatchBarcodeScannerParameter.MsiPlesseyChecksumAlgorithm -> { // #30
                    // A single JSON algorithm becomes a one-element set. A native
                    // MsiPlesseyChecksumAlgorithms parameter applied later replaces it.
                    val algorithms = EnumSet.of(config?.msiPlesseyChecksumAlgorithm!!.toSdk())
                    barcodeCameraViewModel.msiPlesseyChecksumAlgorithms = algorithms
                }
                BatchBarcodeScannerParameter.LowPowerMode -> { // #31
                    barcodeCameraViewModel.lowPowerMode = config?.lowPowerMode!!
                }
                BatchBarcodeScannerParameter.BarcodesCountText -> { // #32
                    batchBarcodeListView.setItemsCountTextPlaceholder(config?.barcodesCountText!!)
                }
                BatchBarcodeScannerParameter.BarcodesCountTextColor -> { // #33
                    batchBarcodeListView.setItemsCountTextColor(config?.barcodesCountTextColor!!.toSdk())
                }
                BatchBarcodeScannerParameter.ClearButtonTitle -> { // #34
                    batchBarcodeListView.listBinding.batchBarcodeClearButton.text =
                            config?.clearButtonTitle!!
                }
                BatchBarcodeScannerParameter.DetailsActionColor -> { // #35
                    batchBarcodeListView.setBottomSheetActionColor(
                            config?.detailsActionColor!!.toSdk())
                }
                BatchBarcodeScannerParameter.DetailsBackgroundColor -> { // #36
                    // Without a JSON color, the theme attribute details_color_background is
                    // resolved to a color resource. If the theme lacks the attribute,
                    // getResourceId returns 0 and ContextCompat.getColor throws. The finally block
                    // recycles the TypedArray even in that case.
                    val color: Int = config?.detailsBackgroundColor?.toSdk() ?:
                    context.obtainStyledAttributes(intArrayOf(R.attr.details_color_background)).run {
                        return@run try {
                            val res = getResourceId(0, 0)
                            ContextCompat.getColor(context, res)
                        } finally {
                            recycle()
                        }
                    }
                    batchBarcodeListView.setBottomSheetBackgroundColor(color)
                }
                BatchBarcodeScannerParameter.DetailsPrimaryColor -> { // #37
                    // Same fallback as the background color, using details_color_primary.
                    val color: Int = config?.detailsPrimaryColor?.toSdk() ?:
                    context.obtainStyledAttributes(intArrayOf(R.attr.details_color_primary)).run {
                        return@run try {
                            val res = getResourceId(0, 0)
                            ContextCompat.getColor(context, res)
                        } finally {
                            recycle()
                        }
                    }
                    batchBarcodeListView.setBottomSheetPrimaryColor(color)
                }
                BatchBarcodeScannerParameter.EnableCameraButtonTitle -> { // #38
                    // No !! here, so a null title sets null text on the button.
                    barcodeCameraView.permissionBinding.enableCameraBtn.text = config?.enableCameraButtonTitle
                }
                BatchBarcodeScannerParameter.EnableCameraExplanationText -> { // #39
                    barcodeCameraView.permissionBinding.cameraPermissionDescription.text = config?.enableCameraExplanationText
                }
                BatchBarcodeScannerParameter.FetchingStateText -> { // #40
                    // A null loading text becomes an empty string before it reaches the list view.
                    batchBarcodeListView.setItemsLoadingText(config?.fetchingStateText ?: "")
                }
                BatchBarcodeScannerParameter.NoBarcodesTitle -> { // #41
                    batchBarcodeListView.listBinding.batchBarcodeVerticalEmptyView.text =
                            config?.noBarcodesTitle!!
                }
                BatchBarcodeScannerParameter.SubmitButtonTitle -> { // #42
                    batchBarcodeListView.listBinding.batchBarcodeSubmitButton.text =
                            config?.submitButtonTitle!!
                }
                BatchBarcodeScannerParameter.CodeDensity -> { // #43
                    barcodeCameraViewModel.codeDensity = config?.codeDensity!!.toSdk()
                }
                BatchBarcodeScannerParameter.ReplaceCancelButtonWithIcon -> { // #44
                    // Only true swaps in the back-arrow drawable. False leaves the cancel view as
                    // it is. A native CancelButtonIcon applied later replaces either result.
                    if (config?.replaceCancelButtonWithIcon!!) {
                        cameraBinding.cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                    }
                }
                BatchBarcodeScannerParameter.CameraPreviewMode -> { // #45
                    barcodeCameraView.setCameraPreviewMode(config?.cameraPreviewMode!!.toSdk())
                }
                BatchBarcodeScannerParameter.AutoCancelTimeout -> { // #46
                    // A null timeout is passed on as 0.
                    val timeout = config?.autoCancelTimeout ?: 0
                    barcodeCameraViewModel.setAutoCancelTimeout(timeout)
                }
                // Example: 1.5 seconds becomes 1, then 1000 ms. A null delay gives 0 ms.
                BatchBarcodeScannerParameter.InitialScanDelay -> { // #47
                    // seconds are truncated before converting to milliseconds
                    barcodeCameraViewModel.setInitialScanDelayMs(
                            (config?.initialScanDelay?.toLong() ?: 0L) * 1000)
                }
                BatchBarcodeScannerParameter.ViewFinderEnabled -> { // #48
                    barcodeCameraView.cameraBinding.barcodeScannerView.finderViewController
                            .setFinderEnabled(config?.viewFinderEnabled!!)
                }
                BatchBarcodeScannerParameter.OverlayConfiguration -> { // #49
                    // The overlay is converted once, and its fields drive both views and both view
                    // models.
                    val overlayConfig = config?.overlayConfiguration!!.toSdk()
                    // overlayEnabled switches the camera overlay and the list selection layer
                    // together. Auto-stop on success is set to its inverse.
                    barcodeCameraView.setSelectionOverlayEnabled(overlayConfig.overlayEnabled)
                    barcodeCameraViewModel.setAutomaticSelectionEnabled(overlayConfig.automaticSelectionEnabled)
                    batchBarcodeListViewModel.setSelectionLayerEnabled(overlayConfig.overlayEnabled)
                    barcodeCameraViewModel.setAutoStopOnSuccess(!overlayConfig.overlayEnabled)
                    // With the overlay on, the detection interval drops to 0. A native
                    // SuccessfulDetectionInterval parameter applied later overrides this.
                    if (overlayConfig.overlayEnabled) {
                        barcodeCameraView.successfulDetectionInterval = 0
                    }

                    barcodeCameraView.setSelectionOverlayTextColor(overlayConfig.textColor)
                    barcodeCameraView.setSelectionOverlayTextFormat(overlayConfig.textFormat)
                    barcodeCameraView.setSelectionOverlayTextContainerColor(overlayConfig.textContainerColor)
                    barcodeCameraView.setSelectionOverlayPolygonColor(overlayConfig.polygonColor)
                    // The three highlighted colors are optional. A null leaves the view's current
                    // highlighted color.
                    overlayConfig.highlightedTextColor?.let {
                        barcodeCameraView.setSelectionOverlayHighlightedTextColor(it)
                    }
                    overlayConfig.highlightedTextContainerColor?.let {
                        barcodeCameraView.setSelectionOverlayHighlightedTextContainerColor(it)
                    }
                    overlayConfig.highlightedPolygonColor?.let {
                        barcodeCameraView.setSelectionOverlayHighlightedPolygonColor(it)
                    }
                }
            }
        }

        // Runs after all JSON parameters, so each native value below overrides the matching JSON
        // setting. FormattedDataMapper is skipped.
        nativeParams.forEach { nativeParam ->
            if (nativeParam is BatchBarcodeScannerNativeParam.BarcodeFilter) {
                // The filter class is instantiated by reflection through its no-argument
                // constructor. A class without one, or whose constructor is not accessible, makes
                // this throw. The new instance replaces any JSON filter on both view models.
                val filter = nativeParam.value.getDeclaredConstructor().newInstance()
                filter?.let {
                    barcodeCameraViewModel.barcodeFilter = it
                    batchBarcodeListViewModel.setBarcodeFilter(it)
                }
            } else if (nativeParam is BatchBarcodeScannerNativeParam.CancelButtonIcon) {
                // Replaces any icon set by the ReplaceCancelButtonWithIcon branch.
                cameraBinding.cancelView.setImageDrawableResource(nativeParam.value)
            } else if (nativeParam is BatchBarcodeScannerNativeParam.DelayAfterFocusCompleteMs) {
                // Written straight into the scanner view's camera configuration, not through the
                // camera view model.
                barcodeCameraView.cameraBinding.barcodeScannerView
                        .cameraConfiguration.delayAfterFocusCompleteMs = nativeParam.value
            } else if (nativeParam is BatchBarcodeScannerNativeParam.MsiPlesseyChecksumAlgorithms) {
                // The given collection is copied into a new EnumSet. EnumSet.copyOf throws
                // IllegalArgumentException for an empty collection that is not itself an EnumSet.
                barcodeCameraViewModel.msiPlesseyChecksumAlgorithms = EnumSet.copyOf(nativeParam.value)
            } else if (nativeParam is BatchBarcodeScannerNativeParam.FormattedDataMapper) {
                // not used here
            } else if (nativeParam is BatchBarcodeScannerNativeParam.SuccessfulDetectionInterval) {
                barcodeCameraView.successfulDetectionInterval = nativeParam.value
            } else if (nativeParam is BatchBarcodeScannerNativeParam.CameraZoomRatio) {
                // Replaces any ratio computed from the JSON zoom factor.
                barcodeCameraView.setCameraZoomRatio(nativeParam.value)
            }
        }
    }
}
