/*
 * Carries the options for turning a PDF into images, read by Gson with the PDF location under
 * "pdfFilePath"; output defaults are JPEG, quality 90 and scaling 2.
 */
package io.gallero.sdk_wrapper.barcode.configurations

import android.graphics.Bitmap
import android.net.Uri
import com.google.gson.annotations.SerializedName
import io.gallero.sdk_wrapper.extensions.toValidUriOrNull

data class SBWrapperImagesFromPdfArguments(
    @SerializedName("pdfFilePath")
    var pdfUriAsString: String = "",
    var compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    var quality: Int = 90,
    var scaling: Float = 2f
) {
    /**
     * Parsed once, on first read; Transient hides the delegate from Gson.
     */
    @delegate:Transient
    val pdfUri: Uri? by lazy { pdfUriAsString.toValidUriOrNull() }
}
