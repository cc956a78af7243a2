// Stand-in for the barcode SDK's camera view: never opens a camera; pictures are handed in as frames.
package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.ByteArrayOutputStream

fun interface PictureListener {
    fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, isFrontCamera: Boolean, captureTime: Long)
}

class GalleroCameraXView(context: Context) : FrameLayout(context) {
    @JvmField val logger: Logger = LoggerProvider.getLogger()
    /** Picture listeners. */
    @JvmField val pictureListeners: MutableList<PictureListener> = mutableListOf()
    /** True for the front camera. */
    @JvmField var isFrontCamera: Boolean = false
    /** Time of the capture in progress, 0 for none. */
    @JvmField var captureTime: Long = 0L

    /** Back to preview: no capture in progress. */
    fun resetCapture() {
        captureTime = 0L
    }

    /** Takes the frame as a picture, as the camera would deliver it. */
    fun takePicture(frame: Bitmap, rotationDegrees: Int = 0) {
        captureTime = System.currentTimeMillis()
        JPEGImageSaver.save(frame, rotationDegrees, PictureSaveCallback(this))
    }
}

object JPEGImageSaver {
    enum class SaveError { ENCODING_FAILED }

    interface OnImageProcessedCallback {
        fun onError(saveError: SaveError?, message: String?, cause: Throwable?)
        fun onImageSaved(outputImage: ByteArray, rotationDegrees: Int)
    }

    fun save(frame: Bitmap, rotationDegrees: Int, callback: OnImageProcessedCallback) {
        val out = ByteArrayOutputStream()
        val saved = try {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out)
        } catch (e: RuntimeException) {
            return callback.onError(SaveError.ENCODING_FAILED, e.message, e)
        }
        if (saved) callback.onImageSaved(out.toByteArray(), rotationDegrees)
        else callback.onError(SaveError.ENCODING_FAILED, "JPEG encoding failed", null)
    }
}
