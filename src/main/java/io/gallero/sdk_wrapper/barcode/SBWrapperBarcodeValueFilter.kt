package io.gallero.sdk_wrapper.barcode

import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk_wrapper.SBWrapper

/**
 * The scanners create it by class, so the "barcodeValueFilter" regex is read from SBWrapper.
 */
class SBWrapperBarcodeValueFilter : IBarcodeFilter {
    override fun acceptsBarcode(barcode: BarcodeItem): Boolean {
        return SBWrapper.RTU_BARCODE_CONFIGURATION_BARCODE_VALUE_FILTER?.matches(barcode.text) ?: true
    }
}
