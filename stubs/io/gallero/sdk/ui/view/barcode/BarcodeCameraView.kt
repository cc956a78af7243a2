// Stand-in for the barcode SDK's camera view: opens no camera; frames are handed in as the camera would deliver them.
package io.gallero.sdk.ui.view.barcode

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.camera.CameraModule
import io.gallero.sdk.ui.camera.CameraOrientationMode
import io.gallero.sdk.ui.camera.CameraPreviewMode
import io.gallero.sdk.ui.camera.ZoomRange

enum class BarcodeOverlayTextFormat { NONE, CODE, CODE_AND_TYPE }

class SelectionOverlayConfiguration(
    val overlayEnabled: Boolean, val automaticSelectionEnabled: Boolean, val textFormat: BarcodeOverlayTextFormat,
    val textColor: Int, val textContainerColor: Int, val polygonColor: Int,
    val highlightedTextColor: Int?, val highlightedTextContainerColor: Int?, val highlightedPolygonColor: Int?
)

class FinderViewController {
    @JvmField var overlayColor = 0x66000000
    @JvmField var strokeColor = -1
    @JvmField var strokeWidth = 2
    @JvmField var requiredAspectRatios = listOf(AspectRatio(1.0, 1.0))
    @JvmField var finderEnabled = true

    fun setOverlayColor(color: Int) { overlayColor = color }
    fun setStrokeColor(color: Int) { strokeColor = color }
    fun setStrokeWidth(px: Int) { strokeWidth = px }
    fun setRequiredAspectRatios(ratios: List<AspectRatio>) { requiredAspectRatios = ratios }
    fun setFinderEnabled(enabled: Boolean) { finderEnabled = enabled }
}

class CameraConfiguration {
    @JvmField var autoFocusOnTouch = false
    var delayAfterFocusCompleteMs = 0L

    fun setAutoFocusOnTouch(enabled: Boolean) { autoFocusOnTouch = enabled }
}

class BarcodeScannerView(context: Context) : FrameLayout(context) {
    val finderViewController = FinderViewController()
    val cameraConfiguration = CameraConfiguration()
}

/** A text button that can show an icon instead. */
class CancelView(context: Context) : TextView(context) {
    fun setImageDrawableResource(resId: Int) {
        text = ""
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    }

    fun setColorFilter(textColors: ColorStateList, iconColor: Int) {
        setTextColor(textColors)
        compoundDrawableTintList = ColorStateList.valueOf(iconColor)
    }
}

class FlashIconView(context: Context) : ImageView(context) {
    fun setColorFilter(colors: ColorStateList) { imageTintList = colors }
}

class CameraBinding(context: Context) {
    val cameraTopToolbar = LinearLayout(context)
    val cancelView = CancelView(context)
    val flashIcon = FlashIconView(context)
    val barcodeScannerView = BarcodeScannerView(context)
}

class DescriptionBinding(context: Context) {
    val finderDescription = TextView(context)
}

class PermissionBinding(context: Context) {
    val cameraPermissionView = LinearLayout(context)
    val cameraPermissionIcon = ImageView(context)
    val cameraPermissionDescription = TextView(context)
    val enableCameraBtn = Button(context)
}

class BarcodeCameraView(context: Context, private val viewModel: BarcodeCameraViewModel) : LinearLayout(context) {
    val cameraBinding = CameraBinding(context)
    val descriptionBinding = DescriptionBinding(context)
    val permissionBinding = PermissionBinding(context)

    @JvmField var cameraModule = CameraModule.BACK
    @JvmField var cameraZoomRatio = 1f
    @JvmField var cameraZoomRange = ZoomRange(1f, 12f)
    @JvmField var cameraOrientationMode: CameraOrientationMode? = null
    @JvmField var minFocusDistanceLocked = false
    @JvmField var cameraPreviewMode = CameraPreviewMode.FILL_IN
    var successfulDetectionInterval = 0L
    @JvmField var selectionOverlayEnabled = false
    @JvmField var selectionOverlayTextFormat = BarcodeOverlayTextFormat.CODE
    /** Text, text container, polygon, then their highlighted colours. */
    @JvmField val selectionOverlayColors = arrayOfNulls<Int>(6)

    /** Receives the accepted barcodes of each frame. */
    var barcodeListener: ((BarcodeScanningResult) -> Unit)? = null

    init {
        orientation = VERTICAL
        cameraBinding.run {
            cameraTopToolbar.addView(cancelView)
            cameraTopToolbar.addView(flashIcon)
            addView(cameraTopToolbar)
            addView(barcodeScannerView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        addView(descriptionBinding.finderDescription)
        permissionBinding.run {
            cameraPermissionView.addView(cameraPermissionIcon)
            cameraPermissionView.addView(cameraPermissionDescription)
            cameraPermissionView.addView(enableCameraBtn)
            cameraPermissionView.visibility = View.GONE
            addView(cameraPermissionView)
        }
    }

    /** A camera frame: its barcodes are detected with the view model's settings. */
    fun onFrame(frame: Bitmap) {
        viewModel.detect(frame)?.let { barcodeListener?.invoke(it) }
    }

    fun setCameraModule(module: CameraModule) { cameraModule = module }
    fun setCameraZoomRatio(ratio: Float) { cameraZoomRatio = ratio }
    fun setCameraZoomRange(range: ZoomRange) { cameraZoomRange = range }
    fun setCameraOrientationMode(mode: CameraOrientationMode) { cameraOrientationMode = mode }
    fun lockMinFocusDistance(lock: Boolean) { minFocusDistanceLocked = lock }
    fun setCameraPreviewMode(mode: CameraPreviewMode) { cameraPreviewMode = mode }
    fun setSelectionOverlayEnabled(enabled: Boolean) { selectionOverlayEnabled = enabled }
    fun setSelectionOverlayTextFormat(format: BarcodeOverlayTextFormat) { selectionOverlayTextFormat = format }
    fun setSelectionOverlayTextColor(color: Int) { selectionOverlayColors[0] = color }
    fun setSelectionOverlayTextContainerColor(color: Int) { selectionOverlayColors[1] = color }
    fun setSelectionOverlayPolygonColor(color: Int) { selectionOverlayColors[2] = color }
    fun setSelectionOverlayHighlightedTextColor(color: Int) { selectionOverlayColors[3] = color }
    fun setSelectionOverlayHighlightedTextContainerColor(color: Int) { selectionOverlayColors[4] = color }
    fun setSelectionOverlayHighlightedPolygonColor(color: Int) { selectionOverlayColors[5] = color }
}
