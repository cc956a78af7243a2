/*
 * Holds the settings for a barcode camera view as one mutable data class: scanner options such as
 * formats, engine mode, text limits and GS1 handling, plus the look of an optional finder overlay.
 * Colours are stored as strings and turned into Android colour ints on each read.
 */
package io.gallero.sdk_wrapper.barcode.configurations

import android.graphics.Color
import android.graphics.RectF

import io.gallero.sdk.AspectRatio
import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScannerAdditionalConfig
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.ui.configuration.json.JsonBarcodesExtensionFilter

import java.util.EnumSet

data class SBWrapperBarcodeCameraViewConfiguration(
    var flashEnabled: Boolean = false,
    var barcodeFormats: List<BarcodeFormat> = listOf(),
    var acceptedDocumentFormats: List<BarcodeDocumentFormat> = listOf(),
    var engineMode: EngineMode = EngineMode.NextGen,
    var cameraZoomFactor: Float = -1f,
    var barcodesExtensionFilter: JsonBarcodesExtensionFilter = JsonBarcodesExtensionFilter.NO_FILTER,
    var scanningEnabled: Boolean = true,
    var lowPowerMode: Boolean = false,
    var minimumTextLength: Int = 0,
    var maximumTextLength: Int = 0,
    var minimum1DBarcodesQuietZone: Int = 10,
    var stripCheckDigits: Boolean = false,
    var gs1HandlingMode: Gs1Handling = BarcodeScannerAdditionalConfig.DEFAULT_GS1_DECODING_HANDLING,
    var codeDensity: BarcodeDensity = BarcodeScannerAdditionalConfig.DEFAULT_CODE_DENSITY,
    var shouldUseFinderView: Boolean = false,
    var finderLineWidth: Int = 1,
    var finderLineColor: String = "#ffffff",
    var finderBackgroundColor: String = "#000000",
    var finderBackgroundOpacity: Float = 0.66f,
    var finderAspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
    var finderInset: RectF? = null,
) {
    /**
     * The transient marker keeps this set out of field-based serialization, and it is rewritten
     * whenever msiPlesseyChecksumAlgorithm is assigned.
     */
    @Transient
    var msiPlesseyChecksumAlgorithms: EnumSet<MSIPlesseyChecksumAlgorithm> = BarcodeScannerAdditionalConfig.DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS
    var msiPlesseyChecksumAlgorithm: MSIPlesseyChecksumAlgorithm? = null
        set(value) {
            field = value
            // Setting a single algorithm replaces the whole algorithm set with it
            msiPlesseyChecksumAlgorithms.clear()

            // The set is cleared in place, so assigning null leaves the field null and the set
            // empty before the not-null assertion throws NullPointerException.
            msiPlesseyChecksumAlgorithms.add(value!!)
        }

    /**
     * Color.parseColor runs on every read, so the default "#000000" gives opaque black, and an
     * unparsable string throws IllegalArgumentException here rather than when it is set.
     */
    val finderBackgroundColorAsInt: Int
        get() { return Color.parseColor(finderBackgroundColor) }
    val finderLineColorAsInt: Int
        get() { return Color.parseColor(finderLineColor) }
}
