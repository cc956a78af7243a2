// Stand-in for the barcode SDK's general JSON UI types and their SDK conversions.
package io.gallero.sdk.ui.configuration.json

import android.graphics.Color
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.camera.CameraModule
import io.gallero.sdk.ui.camera.CameraOrientationMode
import io.gallero.sdk.ui.camera.CameraPreviewMode
import io.gallero.sdk.ui.camera.ZoomRange

enum class JsonBarcodesExtensionFilter { NO_FILTER, ONLY_WITH_EXTENSIONS, ONLY_WITHOUT_EXTENSIONS }

enum class JsonCameraModule { FRONT, BACK }

enum class JsonOrientationLockMode { NONE, PORTRAIT, LANDSCAPE }

enum class JsonCameraPreviewMode { FILL_IN, FIT_IN }

class JsonZoomRange {
    var minZoom: Double? = null
    var maxZoom: Double? = null
}

class JsonAspectRatio {
    var width: Double = 1.0
    var height: Double = 1.0
}

/** A "#RRGGBB" or "#AARRGGBB" text as a colour int. */
fun String.toSdk(): Int = Color.parseColor(this)

fun JsonCameraModule.toSdk() = CameraModule.valueOf(name)

/** NONE: no lock. */
fun JsonOrientationLockMode.toSdk(): CameraOrientationMode? =
    if (this == JsonOrientationLockMode.NONE) null else CameraOrientationMode.valueOf(name)

fun JsonCameraPreviewMode.toSdk() = CameraPreviewMode.valueOf(name)

fun JsonZoomRange.toSdk() = ZoomRange(minZoom?.toFloat() ?: .5f, maxZoom?.toFloat() ?: 100f)

fun JsonAspectRatio.toSdk() = AspectRatio(width, height)
