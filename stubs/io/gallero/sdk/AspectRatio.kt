// Stand-in for the barcode SDK's aspect ratio type.
package io.gallero.sdk

data class AspectRatio(val width: Double, val height: Double)
