/*
 * Holds the options for finding barcodes on a stored image, in a form Gson fills from JSON where
 * the image location comes under the key "imageFileUri". Every option other than the image string
 * is nullable, so a field the JSON leaves out stays null. The Uri is derived from that string.
 */
package io.gallero.sdk_wrapper.barcode.configurations

import android.net.Uri
import com.google.gson.annotations.SerializedName
import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk_wrapper.extensions.toValidUriOrNull

data class SBWrapperBarcodesOnImageArguments(
    @SerializedName("imageFileUri")
    var imageUriAsString: String = "",
    var barcodeFormats: List<BarcodeFormat>? = null,
    var acceptedDocumentFormats: List<BarcodeDocumentFormat>? = null,
    var engineMode: EngineMode? = null,
    var minimumTextLength: Int? = null,
    var maximumTextLength: Int? = null,
    var minimum1DBarcodesQuietZone: Int? = null,
    var gs1HandlingMode: Gs1Handling? = null,
    var msiPlesseyChecksumAlgorithm: MSIPlesseyChecksumAlgorithm? = null,
    var stripCheckDigits: Boolean? = null,
    var lowPowerMode: Boolean? = null,
    var codeDensity: BarcodeDensity? = null
) {

    @delegate:Transient
    val imageUri: Uri? by lazy { imageUriAsString.toValidUriOrNull() }
}
