// Stand-in for the barcode SDK's camera setting types.
package io.gallero.sdk.ui.camera

enum class CameraModule { FRONT, BACK }

enum class CameraOrientationMode { PORTRAIT, LANDSCAPE }

enum class CameraPreviewMode { FILL_IN, FIT_IN }

data class ZoomRange(val minZoom: Float, val maxZoom: Float)
