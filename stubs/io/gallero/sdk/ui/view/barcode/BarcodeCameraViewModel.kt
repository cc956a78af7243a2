// Stand-in for the barcode SDK's camera view model: the detection settings of a scanner.
package io.gallero.sdk.ui.view.barcode

import android.graphics.Bitmap
import io.gallero.sdk.barcode.BarcodeDetector
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScannerAdditionalConfig
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.EngineMode

class BarcodeCameraViewModel {
    /** Empty: every format. */
    var barcodeFormatsFilter: List<BarcodeFormat> = emptyList()
    var acceptedDocumentFormats: List<BarcodeDocumentFormat> = emptyList()
    var barcodeFilter: IBarcodeFilter? = null
    var minimumTextLength = 0
    var maximumTextLength = 0
    var engineMode = EngineMode.NextGen
    var flashEnabled = false
    var minimum1DQuietZoneSize = 10
    var stripCheckDigits = false
    var gs1HandlingMode = BarcodeScannerAdditionalConfig.DEFAULT_GS1_DECODING_HANDLING
    var msiPlesseyChecksumAlgorithms = BarcodeScannerAdditionalConfig.DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS
    var lowPowerMode = false
    var codeDensity = BarcodeScannerAdditionalConfig.DEFAULT_CODE_DENSITY
    @JvmField var autoCancelTimeout = 0
    @JvmField var initialScanDelayMs = 0L
    @JvmField var automaticSelectionEnabled = false
    @JvmField var autoStopOnSuccess = true

    fun setAutoCancelTimeout(seconds: Int) { autoCancelTimeout = seconds }
    fun setInitialScanDelayMs(ms: Long) { initialScanDelayMs = ms }
    fun setAutomaticSelectionEnabled(enabled: Boolean) { automaticSelectionEnabled = enabled }
    fun setAutoStopOnSuccess(enabled: Boolean) { autoStopOnSuccess = enabled }

    /** The frame's accepted barcodes under these settings, or null. */
    fun detect(frame: Bitmap): BarcodeScanningResult? = BarcodeDetector().also {
        it.barcodeFormats = barcodeFormatsFilter
        it.minimumTextLength = minimumTextLength
        it.maximumTextLength = maximumTextLength
        it.barcodeFilter = barcodeFilter
    }.detectFromBitmap(frame)
}
