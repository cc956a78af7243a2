package io.gallero.sdk.ui.camera

/**
 * Relays JPEGImageSaver results from a photo capture back to its GalleroCameraXView.
 */
class PictureSaveCallback(private val view: GalleroCameraXView) : JPEGImageSaver.OnImageProcessedCallback {

    override fun onError(saveError: JPEGImageSaver.SaveError?, message: String?, cause: Throwable?) {
        view.l.e("GalleroCameraXView", "Photo capture failed: $message")
        view.l.logException(cause)
        view.g()
    }

    override fun onImageSaved(outputImage: ByteArray, rotationDegrees: Int) {
        // Every element of view.K receives the same outputImage array instance.
        view.K.forEach { it.onPictureTakenInternal(outputImage, rotationDegrees, view.S, view.t) }
    }
}
