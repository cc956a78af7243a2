/*
 * Wraps a whole scan as a list of barcode fields. Each native item is converted in order through
 * SBWrapperBarcodeResultField.fromNativeBarcodeResult.
 */
package io.gallero.sdk_wrapper.barcode.results

import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import kotlin.jvm.JvmStatic

data class SBWrapperBarcodeScannerResult(
    var barcodes:List<SBWrapperBarcodeResultField>
){

    companion object{
        /**
         * JvmStatic lets Java code call this directly on the class. A scan with no items yields an
         * empty list.
         */
        @JvmStatic fun fromNativeBarcodeResult(barcodeScanningResult: BarcodeScanningResult):SBWrapperBarcodeScannerResult{
            val list = ArrayList<SBWrapperBarcodeResultField>()
            barcodeScanningResult.barcodeItems.forEach { barcode->
                list.add(
                    SBWrapperBarcodeResultField.fromNativeBarcodeResult(barcode)
                )
            }
            return SBWrapperBarcodeScannerResult(list)
        }
    }
}
