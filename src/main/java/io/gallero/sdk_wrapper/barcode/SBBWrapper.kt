/*
 * Hands out the barcode SDK's license info, detector, PDF image extractor and file storage, each
 * getter building a new GalleroBarcodeScannerSDK on SBWrapper.application every time it is read.
 */
package io.gallero.sdk_wrapper.barcode

import io.gallero.sap.SdkLicenseInfo
import io.gallero.sdk.barcode.BarcodeDetector
import io.gallero.sdk.barcode_scanner.BarcodeFileStorage
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.utils.SBWrapperSDKChecks

/**
 * The SDK's parts for SBWrapper.application. Before initializeSdk there is no application, so the
 * parts the checks receive are null then.
 */
internal object SBBWrapper {

    /**
     * Gated on SBWrapperSDKChecks.isInitialized, so the three nullable parts below read as null
     * until setInitialized(true).
     */
    private val initializedSDK: GalleroBarcodeScannerSDK?
        get() = if (SBWrapperSDKChecks.isInitialized) GalleroBarcodeScannerSDK(SBWrapper.application) else null

    val barcodeScannerSDKLicenseInfo: SdkLicenseInfo?
        get() = initializedSDK?.licenseInfo

    val barcodeScannerSDKBarcodeDetector: BarcodeDetector?
        get() = initializedSDK?.createBarcodeDetector()

    val barcodeScannerSDKPdfImagesExtractor: PdfImagesExtractor?
        get() = initializedSDK?.createPdfImagesExtractor()

    /**
     * Not gated: this one builds the SDK without the initialization check.
     */
    val barcodeScannerSDKBarcodeFileStorage: BarcodeFileStorage
        get() = GalleroBarcodeScannerSDK(SBWrapper.application).barcodeFileStorage()
}
