// Stand-in for the barcode SDK's EAN/UPC extension filters.
package io.gallero.sdk.barcode

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem

private val EAN_UPC = setOf(BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E)

private fun BarcodeItem.hasExtension() = textWithExtension.length > text.length

/** Keeps EAN/UPC barcodes only when they carry a 2- or 5-digit extension. */
class BarcodeExtensionsFilter : IBarcodeFilter {
    override fun acceptsBarcode(barcode: BarcodeItem) = barcode.barcodeFormat !in EAN_UPC || barcode.hasExtension()
}

/** Keeps EAN/UPC barcodes only when they carry no extension. */
class BarcodeEanUpcNoExtensionsFilter : IBarcodeFilter {
    override fun acceptsBarcode(barcode: BarcodeItem) = barcode.barcodeFormat !in EAN_UPC || !barcode.hasExtension()
}
