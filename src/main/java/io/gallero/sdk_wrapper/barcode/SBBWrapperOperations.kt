/*
 * Exposes the barcode SDK wrapper's entry points as static calls. The cleanup, close and
 * initialize calls each wrap their work in a small task object, which goes to
 * SBWrapperSDKChecks.sdkFunction together with the result delegate. Scanning, image detection, PDF
 * extraction and license queries instead forward to SBWrapperOperations, passing the barcode SDK's
 * license info and helpers from SBBWrapper. Outcomes are reported through
 * SBWrapperResultDelegate's main-thread senders.
 */
package io.gallero.sdk_wrapper.barcode

import android.app.Activity
import android.app.Application
import io.gallero.sap.SdkLicenseInfo
import io.gallero.sap.Status
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import io.gallero.sdk.ui.barcode_scanner.view.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui.barcode_scanner.view.barcode.batch.BatchBarcodeScannerActivity
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.barcode.extensions.fromJson
import io.gallero.sdk_wrapper.exceptions.SBWrapperExceptions
import io.gallero.sdk_wrapper.interfaces.SBWrapperResultDelegate
import io.gallero.sdk_wrapper.utils.SBWrapperSDKChecks
import io.gallero.sdk_wrapper.utils.SBWrapperStorageUtils
import java.io.File
import org.json.JSONObject

object SBBWrapperOperations {

    @JvmStatic
    fun cleanup(resultDelegate: SBWrapperResultDelegate?): Unit? {
        // Cleanup runs under the barcode license checks, but the deletion itself happens later on
        // the thread pool, so the delegate hears back asynchronously.
        return SBWrapperSDKChecks.sdkFunction(SBBWrapper.barcodeScannerSDKLicenseInfo, resultDelegate, function = CleanupTask(resultDelegate))
    }

    @JvmStatic
    fun closeBarcodeScanner(activity: Activity, resultDelegate: SBWrapperResultDelegate?): Unit? {
        return SBWrapperSDKChecks.sdkFunction(SBBWrapper.barcodeScannerSDKLicenseInfo, resultDelegate, function = CloseScannerTask(activity, resultDelegate))
    }

    @JvmStatic
    fun closeBatchBarcodeScanner(activity: Activity, resultDelegate: SBWrapperResultDelegate?): Unit? {
        return SBWrapperSDKChecks.sdkFunction(SBBWrapper.barcodeScannerSDKLicenseInfo, resultDelegate, function = CloseBatchScannerTask(activity, resultDelegate))
    }

    /**
     * Forwarders like this one pass the barcode SDK's license info and its matching helper object
     * from SBBWrapper into the shared implementation in SBWrapperOperations.
     */
    @JvmStatic
    fun detectBarcodesOnImage(configurationAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?) {
        SBWrapperOperations.detectBarcodesOnImage(SBBWrapper.barcodeScannerSDKLicenseInfo, configurationAsJSON, resultDelegate, SBBWrapper.barcodeScannerSDKBarcodeDetector)
    }

    @JvmStatic
    fun extractImagesFromPDF(argsAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?) {
        SBWrapperOperations.extractImagesFromPDF(SBBWrapper.barcodeScannerSDKLicenseInfo, argsAsJSON, resultDelegate, SBBWrapper.barcodeScannerSDKPdfImagesExtractor)
    }

    @JvmStatic
    fun getLicenseInfo(resultDelegate: SBWrapperResultDelegate?) {
        SBWrapperOperations.getLicenseInfo(SBBWrapper.barcodeScannerSDKLicenseInfo, resultDelegate)
    }

    @JvmStatic
    fun initializeSdk(application: Application, configurationAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?): Unit? {
        // Unlike the other tasks, initialization passes null for the license info, together with
        // two false flags that sdkFunction handles.
        return SBWrapperSDKChecks.sdkFunction(null, resultDelegate, false, false, InitializeTask(application, configurationAsJSON, resultDelegate))
    }

    @JvmStatic
    fun startBarcodeScanner(activity: Activity, configurationAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?) {
        SBWrapperOperations.startBarcodeScanner(activity, SBBWrapper.barcodeScannerSDKLicenseInfo, configurationAsJSON, resultDelegate, BarcodeScannerActivity.ResultContract())
    }

    @JvmStatic
    fun startBatchBarcodeScanner(activity: Activity, configurationAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?) {
        SBWrapperOperations.startBatchBarcodeScanner(activity, SBBWrapper.barcodeScannerSDKLicenseInfo, configurationAsJSON, resultDelegate, BatchBarcodeScannerActivity.ResultContract())
    }

    /**
     * Always reports success, even for an invalid license; only the message differs. A valid
     * license with trial status gives the trial text, and any other valid license gives the plain
     * text. An invalid license appends licenseStatusMessage, or nothing when that is null.
     */
    private fun checkLicenseAndReport(licenseInfo: SdkLicenseInfo, resultDelegate: SBWrapperResultDelegate?) {
        LoggerProvider.getLogger()
            .i(SBWrapper.loggerTag, "Checking license ...")
        val message: String
        if (licenseInfo.isValid) {
            if (licenseInfo.status == Status.StatusTrial) {
                message = "Gallero Barcode SDK initialized in trial mode. You can now test all features for 60 seconds."
            } else message = "Gallero Barcode SDK initialized"
        } else message =
            "Gallero Barcode SDK initialized with invalid license key. " + (licenseInfo.licenseStatusMessage ?: "")
        SBWrapperResultDelegate.sendSuccessOnMainThread(resultDelegate, message)
    }

    /**
     * Implemented as a function type so sdkFunction can invoke it; invoke only logs and queues the
     * work, then returns at once.
     */
    private class CleanupTask(private val delegate: SBWrapperResultDelegate?) : () -> Unit {

        override fun invoke() {
            LoggerProvider.getLogger()
                .i(SBWrapper.loggerTag, "Cleaning storage folder ...")
            SBWrapper.threadPool.execute { cleanupAndReport(delegate) }
        }

        companion object {

            private fun cleanupAndReport(delegate: SBWrapperResultDelegate?) {
                try {
                    // Barcode images are removed before the wrapper storage. If this throws, the
                    // wrapper storage is left untouched and the exception message becomes an
                    // SBWrapperUnexpectedError.
                    SBBWrapper.barcodeScannerSDKBarcodeFileStorage.cleanupBarcodeImagesDirectory()

                    SBWrapperStorageUtils.cleanupWrapperStorage()

                    SBWrapperResultDelegate.sendSuccessOnMainThread(delegate, "Cleanup successfully done.")
                } catch (e: Exception) {
                    SBWrapperResultDelegate.sendFailureOnMainThread(
                        delegate,
                        SBWrapperExceptions.SBWrapperUnexpectedError(e.message)
                    )
                }
            }
        }
    }

    private class CloseScannerTask(private val activity: Activity, private val delegate: SBWrapperResultDelegate?) : () -> Unit {
        override fun invoke() {
            // The activity is force-closed before the stored scanner reference on
            // SBWrapperOperations is cleared, and success carries a null payload.
            BarcodeScannerActivity.forceClose(activity)
            SBWrapperOperations.barcodeScanner = null
            SBWrapperResultDelegate.sendSuccessOnMainThread(delegate, null)
        }
    }

    private class CloseBatchScannerTask(private val activity: Activity, private val delegate: SBWrapperResultDelegate?) : () -> Unit {
        override fun invoke() {
            // Mirrors CloseScannerTask for the batch scanner activity and its separate
            // batchBarcodeScanner reference.
            BatchBarcodeScannerActivity.forceClose(activity)
            SBWrapperOperations.batchBarcodeScanner = null
            SBWrapperResultDelegate.sendSuccessOnMainThread(delegate, null)
        }
    }

    private class InitializeTask(
        private val application: Application,
        private val configurationAsJSON: JSONObject,
        private val resultDelegate: SBWrapperResultDelegate?
    ) : () -> Unit {
        override fun invoke() {
            // The tag is switched first so that the next log line and later wrapper logs use the
            // barcode-specific tag. The application is set next because SBWrapper.application is
            // lateinit, and reading it earlier would throw.
            SBWrapper.loggerTag = "GalleroBarcodeSDKWrapper"

            SBWrapper.application = application

            LoggerProvider.getLogger()
                .i(SBWrapper.loggerTag, "Initializing Gallero Barcode SDK ...")

            val sdkInitializer = GalleroBarcodeScannerSDKInitializer()

            // The JSON is applied to the initializer as a string through the fromJson extension,
            // and initialize returns the license info that is reported at the end.
            val initializer = sdkInitializer.fromJson(configurationAsJSON.toString())

            val licenseInfo = initializer.initialize(application)

            // Wrapper storage sits beside the barcode images directory. For an images directory
            // /data/app/files/barcodes, the base becomes /data/app/files/sbw_storage; a directory
            // with no parent is used as the base itself.
            var baseDir = SBBWrapper.barcodeScannerSDKBarcodeFileStorage.barcodeImagesDirectory
            val parentDir = baseDir.parentFile
            if (parentDir != null) baseDir = parentDir

            SBWrapperStorageUtils.setBaseDirectory(File(baseDir, "sbw_storage"))

            // Marked initialized only after the SDK and storage are set up; nothing here catches,
            // so a failure in an earlier step leaves the flag unset.
            SBWrapperSDKChecks.setInitialized(true)

            checkLicenseAndReport(licenseInfo, resultDelegate)
        }
    }
}
