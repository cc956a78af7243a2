// Stand-in for the barcode SDK's entry point: licence info, detector, PDF page extractor, barcode image storage.
package io.gallero.sdk.barcode_scanner

import android.app.Application
import io.gallero.sap.SdkLicenseInfo
import io.gallero.sdk.barcode.BarcodeDetector
import io.gallero.sdk.pdf.PdfImagesExtractor
import java.io.File

class GalleroBarcodeScannerSDK(private val application: Application) {

    val licenseInfo: SdkLicenseInfo
        get() = GalleroBarcodeScannerSDKInitializer.licenseInfo()

    fun createBarcodeDetector() = BarcodeDetector()

    fun createPdfImagesExtractor() = PdfImagesExtractor()

    fun barcodeFileStorage() = BarcodeFileStorage(
        File(GalleroBarcodeScannerSDKInitializer.sdkFilesDirectory ?: File(application.filesDir, "gallero_sdk"), "barcode_images"))
}

class BarcodeFileStorage(val barcodeImagesDirectory: File) {
    fun cleanupBarcodeImagesDirectory() {
        barcodeImagesDirectory.listFiles()?.forEach { it.deleteRecursively() }
    }
}
