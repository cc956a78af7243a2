// Stand-in for the barcode SDK's JSON scanner configuration (filled by Gson) and its parameter list.
package io.gallero.sdk.ui.view.barcode.batch.configuration.json

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.ui.configuration.json.JsonAspectRatio
import io.gallero.sdk.ui.configuration.json.JsonBarcodesExtensionFilter
import io.gallero.sdk.ui.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.configuration.json.JsonCameraPreviewMode
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.configuration.json.JsonZoomRange
import io.gallero.sdk.ui.view.barcode.configuration.json.JsonSelectionOverlayConfiguration

/** Colours are "#RRGGBB" or "#AARRGGBB" texts. */
@JsonAdapter(BatchBarcodeScannerJsonConfiguration.GivenKeysAdapter::class)
class BatchBarcodeScannerJsonConfiguration {
    var version: String? = null
    var screen: String? = null
    var acceptedDocumentFormats: List<BarcodeDocumentFormat>? = null
    var barcodesExtensionFilter: JsonBarcodesExtensionFilter? = null
    var cameraOverlayColor: String? = null
    var cameraModule: JsonCameraModule? = null
    var cameraZoomFactor: Double? = null
    var cameraZoomRange: JsonZoomRange? = null
    var cancelButtonTitle: String? = null
    var engineMode: EngineMode? = null
    var finderLineColor: String? = null
    var finderLineWidth: Double? = null
    var finderTextHint: String? = null
    var finderTextHintColor: String? = null
    var finderAspectRatio: JsonAspectRatio? = null
    var topBarButtonsColor: String? = null
    var topBarButtonsInactiveColor: String? = null
    var flashEnabled: Boolean? = null
    var touchToFocusEnabled: Boolean? = null
    var orientationLockMode: JsonOrientationLockMode? = null
    var minimumTextLength: Int? = null
    var maximumTextLength: Int? = null
    var minimum1DBarcodesQuietZone: Int? = null
    var minFocusDistanceLock: Boolean? = null
    var stripCheckDigits: Boolean? = null
    var successBeepEnabled: Boolean? = null
    var topBarBackgroundColor: String? = null
    var barcodeFormats: List<BarcodeFormat>? = null
    var useButtonsAllCaps: Boolean? = null
    var gs1HandlingMode: Gs1Handling? = null
    var msiPlesseyChecksumAlgorithm: MSIPlesseyChecksumAlgorithm? = null
    var lowPowerMode: Boolean? = null
    var barcodesCountText: String? = null
    var barcodesCountTextColor: String? = null
    var clearButtonTitle: String? = null
    var detailsActionColor: String? = null
    var detailsBackgroundColor: String? = null
    var detailsPrimaryColor: String? = null
    var enableCameraButtonTitle: String? = null
    var enableCameraExplanationText: String? = null
    var fetchingStateText: String? = null
    var noBarcodesTitle: String? = null
    var submitButtonTitle: String? = null
    var codeDensity: BarcodeDensity? = null
    var replaceCancelButtonWithIcon: Boolean? = null
    var cameraPreviewMode: JsonCameraPreviewMode? = null
    var autoCancelTimeout: Int? = null
    var initialScanDelay: Double? = null
    var viewFinderEnabled: Boolean? = null
    var overlayConfiguration: JsonSelectionOverlayConfiguration? = null

    /** The keys the JSON gave, null values included. */
    @Transient
    internal var givenKeys: Set<String> = emptySet()

    /** Gson's own field mapping, which also records the JSON's keys. */
    class GivenKeysAdapter : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
            val fields = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = fields.write(out, value)
                override fun read(reader: JsonReader): T {
                    val tree = JsonParser.parseReader(reader)
                    val config = fields.fromJsonTree(tree)
                    if (config is BatchBarcodeScannerJsonConfiguration && tree.isJsonObject) config.givenKeys = tree.asJsonObject.keySet().toSet()
                    return config
                }
            }
        }
    }
}

/** One entry per configuration field; the field's name is the entry's name with a lower-case first letter. */
enum class BatchBarcodeScannerParameter {
    Version, Screen, AcceptedDocumentFormats, BarcodesExtensionFilter, CameraOverlayColor, CameraModule,
    CameraZoomFactor, CameraZoomRange, CancelButtonTitle, EngineMode, FinderLineColor, FinderLineWidth,
    FinderTextHint, FinderTextHintColor, FinderAspectRatio, TopBarButtonsColor, TopBarButtonsInactiveColor,
    FlashEnabled, TouchToFocusEnabled, OrientationLockMode, MinimumTextLength, MaximumTextLength,
    Minimum1DBarcodesQuietZone, MinFocusDistanceLock, StripCheckDigits, SuccessBeepEnabled, TopBarBackgroundColor,
    BarcodeFormats, UseButtonsAllCaps, Gs1HandlingMode, MsiPlesseyChecksumAlgorithm, LowPowerMode, BarcodesCountText,
    BarcodesCountTextColor, ClearButtonTitle, DetailsActionColor, DetailsBackgroundColor, DetailsPrimaryColor,
    EnableCameraButtonTitle, EnableCameraExplanationText, FetchingStateText, NoBarcodesTitle, SubmitButtonTitle,
    CodeDensity, ReplaceCancelButtonWithIcon, CameraPreviewMode, AutoCancelTimeout, InitialScanDelay,
    ViewFinderEnabled, OverlayConfiguration;

    val key: String get() = name.replaceFirstChar { it.lowercaseChar() }
}

/** The parameters that are set: given in the JSON (even as null) or holding a value. */
fun BatchBarcodeScannerJsonConfiguration.getIterator(): List<BatchBarcodeScannerParameter> =
    BatchBarcodeScannerParameter.values().filter {
        it.key in givenKeys || javaClass.getDeclaredField(it.key).apply { isAccessible = true }.get(this) != null
    }

data class BatchBarcodeScannerConfiguration(
    val jsonConfiguration: BatchBarcodeScannerJsonConfiguration,
    val nativeConfiguration: BatchBarcodeScannerNativeConfiguration = BatchBarcodeScannerNativeConfiguration()
)
