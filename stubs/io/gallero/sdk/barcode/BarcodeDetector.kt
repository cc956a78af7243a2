// Stand-in for the barcode SDK's detector: hands the image's pixels on to ZXing.
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import com.google.zxing.BarcodeFormat as ZxingFormat

class BarcodeDetector {
    /** Empty: every format. */
    var barcodeFormats: List<BarcodeFormat> = emptyList()
    /** 0: no limit. */
    var minimumTextLength: Int = 0
    var maximumTextLength: Int = 0
    var barcodeFilter: IBarcodeFilter? = null

    /** The accepted barcodes of the bitmap, or null when there are none. */
    fun detectFromBitmap(bitmap: Bitmap): BarcodeScanningResult? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val hints = mutableMapOf<DecodeHintType, Any>(DecodeHintType.TRY_HARDER to true)
        val zxingFormats = barcodeFormats.mapNotNull { toZxing(it) }
        if (zxingFormats.isNotEmpty()) hints[DecodeHintType.POSSIBLE_FORMATS] = zxingFormats
        val reader = MultiFormatReader().apply { setHints(hints) }
        val results: Array<Result> = try {
            GenericMultipleBarcodeReader(reader).decodeMultiple(binary, hints)
        } catch (e: NotFoundException) {
            emptyArray()
        }
        val items = results.map { toItem(it) }.filter { accepts(it) }
        return if (items.isEmpty()) null else BarcodeScanningResult(items)
    }

    private fun accepts(item: BarcodeItem): Boolean =
        item.text.length >= minimumTextLength &&
            (maximumTextLength <= 0 || item.text.length <= maximumTextLength) &&
            (barcodeFilter?.acceptsBarcode(item) ?: true)

    companion object {
        private fun toZxing(format: BarcodeFormat): ZxingFormat? =
            ZxingFormat.values().firstOrNull { it.name == format.name }

        private fun fromZxing(format: ZxingFormat): BarcodeFormat =
            BarcodeFormat.values().firstOrNull { it.name == format.name } ?: BarcodeFormat.UNKNOWN

        private fun toItem(result: Result): BarcodeItem {
            val extension = result.resultMetadata?.get(ResultMetadataType.UPC_EAN_EXTENSION) as String?
            return BarcodeItem(fromZxing(result.barcodeFormat), result.text, result.text + (extension ?: ""),
                result.rawBytes ?: result.text.toByteArray())
        }
    }
}
