// Stand-in for the barcode SDK's native (code-only) scanner configuration.
package io.gallero.sdk.ui.view.barcode.batch.configuration.json

import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm

sealed class BatchBarcodeScannerNativeParam {
    class BarcodeFilter(val value: Class<out IBarcodeFilter>) : BatchBarcodeScannerNativeParam()
    class CancelButtonIcon(val value: Int) : BatchBarcodeScannerNativeParam()
    class DelayAfterFocusCompleteMs(val value: Long) : BatchBarcodeScannerNativeParam()
    class MsiPlesseyChecksumAlgorithms(val value: Collection<MSIPlesseyChecksumAlgorithm>) : BatchBarcodeScannerNativeParam()
    class FormattedDataMapper(val value: Any) : BatchBarcodeScannerNativeParam()
    class SuccessfulDetectionInterval(val value: Long) : BatchBarcodeScannerNativeParam()
    class CameraZoomRatio(val value: Float) : BatchBarcodeScannerNativeParam()
}

class BatchBarcodeScannerNativeConfiguration(val params: List<BatchBarcodeScannerNativeParam> = emptyList())

fun BatchBarcodeScannerNativeConfiguration.getIterator(): List<BatchBarcodeScannerNativeParam> = params
