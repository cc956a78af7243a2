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

/** The JSON configuration holds the SDK's own barcode types: their conversions are the identity. */
fun BarcodeFormat.toSdk() = this

fun BarcodeDocumentFormat.toSdk() = this

fun EngineMode.toSdk() = this

fun Gs1Handling.toSdk() = this

fun MSIPlesseyChecksumAlgorithm.toSdk() = this

fun BarcodeDensity.toSdk() = this

fun JsonSelectionOverlayConfiguration.toSdk() = SelectionOverlayConfiguration(
    overlayEnabled, automaticSelectionEnabled, textFormat, textColor.toSdk(), textContainerColor.toSdk(),
    polygonColor.toSdk(), highlightedTextColor?.toSdk(), highlightedTextContainerColor?.toSdk(), highlightedPolygonColor?.toSdk()
)
