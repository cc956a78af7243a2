/*
 * Holds one decoded barcode for the wrapper layer: its format, text, raw bytes and an optional
 * formatted result. equals and hashCode are written out so that the raw bytes count by content.
 * The companion factory copies a native BarcodeItem into this shape and derives the parsed flag
 * from whether a formatted result is present.
 */
package io.gallero.sdk_wrapper.barcode.results

import io.gallero.barcodescanner.model.BarCodeFormattedResult
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem

data class SBWrapperBarcodeResultField(
    var type:BarcodeFormat,
    var text:String,
    var textWithExtension:String,
    var rawBytes:ByteArray,
    var parsedSuccessful : Boolean,
    var formattedResult: BarCodeFormattedResult? = null) {

    // Compares rawBytes by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SBWrapperBarcodeResultField

        if (type != other.type) return false
        if (text != other.text) return false
        if (textWithExtension != other.textWithExtension) return false
        if (!rawBytes.contentEquals(other.rawBytes)) return false
        if (parsedSuccessful != other.parsedSuccessful) return false
        if (formattedResult != other.formattedResult) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + textWithExtension.hashCode()
        // contentHashCode matches the content-based equals, so two fields whose byte arrays are
        // separate but hold the same bytes get the same hash.
        result = 31 * result + rawBytes.contentHashCode()
        result = 31 * result + parsedSuccessful.hashCode()
        // A null formattedResult contributes 0 to the hash.
        result = 31 * result + (formattedResult?.hashCode() ?: 0)
        return result
    }

    companion object{
        fun fromNativeBarcodeResult(barcodeItem: BarcodeItem):SBWrapperBarcodeResultField{
            // parsedSuccessful is true exactly when the item carries a formatted result, so a
            // plain barcode with a null formattedResult gets false.
            val field = SBWrapperBarcodeResultField(barcodeItem.barcodeFormat,barcodeItem.text,barcodeItem.textWithExtension,barcodeItem.rawBytes,barcodeItem.formattedResult != null,barcodeItem.formattedResult )
            // The flag is also set on the formatted result itself. The safe call makes this a
            // no-op when there is none.
            field.formattedResult?.parsedSuccessful = true
            return field
        }
    }
}
