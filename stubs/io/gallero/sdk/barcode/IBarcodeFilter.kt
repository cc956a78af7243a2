// Stand-in for the barcode SDK's barcode filter contract.
package io.gallero.sdk.barcode

import io.gallero.sdk.barcode.entity.BarcodeItem

interface IBarcodeFilter {
    /** True when the barcode is to be kept. */
    fun acceptsBarcode(barcode: BarcodeItem): Boolean
}
