package io.gallero.sdk.ui.camera

/**
 * Relays JPEGImageSaver results from a photo capture back to its GalleroCameraXView.
 */
class PictureSaveCallback(private val view: GalleroCameraXView) : JPEGImageSaver.OnImageProcessedCallback {

    override fun onError(saveError: JPEGImageSaver.SaveError?, message: String?, cause: Throwable?) {
        view.logger.e("GalleroCameraXView", "Photo capture failed: $message")
        view.logger.logException(cause)
        view.resetCapture()
    }

    override fun onImageSaved(outputImage: ByteArray, rotationDegrees: Int) {
        // Every element of view.pictureListeners receives the same outputImage array instance.
        view.pictureListeners.forEach { it.onPictureTakenInternal(outputImage, rotationDegrees, view.isFrontCamera, view.captureTime) }
    }
}
