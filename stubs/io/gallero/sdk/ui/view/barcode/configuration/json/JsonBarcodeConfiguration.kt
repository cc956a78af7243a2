// Stand-in for the barcode SDK's JSON barcode types and their SDK conversions.
package io.gallero.sdk.ui.view.barcode.configuration.json

import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.barcode.BarcodeOverlayTextFormat
import io.gallero.sdk.ui.view.barcode.SelectionOverlayConfiguration

enum class JsonBarcodeFormat {
    AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE,
    PDF_417, QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION, MSI_PLESSEY, UNKNOWN
}

enum class JsonBarcodeDocumentFormat { AAMVA, BOARDING_PASS, DE_MEDICAL_PLAN, MEDICAL_CERTIFICATE, ID_CARD_PDF_417, SEPA, SWISS_QR, VCARD, GS1 }

enum class JsonEngineMode { LegacyFast, NextGen }

enum class JsonGs1Handling { PARSE, VALIDATE_STRUCTURE, DECODE_STRUCTURE, DECODE_FULL }

enum class JsonMSIPlesseyChecksumAlgorithm { Mod10, Mod11IBM, Mod11NCR, Mod1010, Mod11IBM10, Mod11NCR10 }

enum class JsonBarcodeDensity { LOW, HIGH }

/** Colours are "#RRGGBB" or "#AARRGGBB" texts; the highlighted ones are optional. */
class JsonSelectionOverlayConfiguration {
    var overlayEnabled: Boolean = false
    var automaticSelectionEnabled: Boolean = false
    var textFormat: BarcodeOverlayTextFormat = BarcodeOverlayTextFormat.CODE
    var textColor: String = "#FFFFFF"
    var textContainerColor: String = "#000000"
    var polygonColor: String = "#FFFFFF"
    var highlightedTextColor: String? = null
    var highlightedTextContainerColor: String? = null
    var highlightedPolygonColor: String? = null
}

fun JsonBarcodeFormat.toSdk() = BarcodeFormat.valueOf(name)

fun JsonBarcodeDocumentFormat.toSdk() = BarcodeDocumentFormat.valueOf(name)

fun JsonEngineMode.toSdk() = EngineMode.valueOf(name)

fun JsonGs1Handling.toSdk() = Gs1Handling.valueOf(name)

fun JsonMSIPlesseyChecksumAlgorithm.toSdk() = MSIPlesseyChecksumAlgorithm.valueOf(name)

fun JsonBarcodeDensity.toSdk() = BarcodeDensity.valueOf(name)

fun JsonSelectionOverlayConfiguration.toSdk() = SelectionOverlayConfiguration(
    overlayEnabled, automaticSelectionEnabled, textFormat, textColor.toSdk(), textContainerColor.toSdk(),
    polygonColor.toSdk(), highlightedTextColor?.toSdk(), highlightedTextContainerColor?.toSdk(), highlightedPolygonColor?.toSdk()
)
