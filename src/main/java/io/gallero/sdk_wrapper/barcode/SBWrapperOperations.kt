/*
 * Runs the barcode SDK operations for a platform plugin and answers each through an
 * SBWrapperResultDelegate. Every public operation first goes through
 * SBWrapperSDKChecks.sdkFunction, which reports a missing initialization or, except for
 * getLicenseInfo, an invalid license instead of running. Image and PDF work then moves to
 * SBWrapper.threadPool through runInBackground, while the two scanners register a one-shot
 * launcher on the activity's result registry. The launchers stay in the two shared fields until
 * their result comes back, and the value-filter regex reaches SBWrapperBarcodeValueFilter through
 * SBWrapper.
 */
package io.gallero.sdk_wrapper.barcode

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.sap.SdkLicenseInfo
import io.gallero.sdk.barcode.BarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeParam
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.barcode.configurations.SBWrapperBarcodesOnImageArguments
import io.gallero.sdk_wrapper.barcode.configurations.SBWrapperImagesFromPdfArguments
import io.gallero.sdk_wrapper.barcode.results.SBWrapperBarcodeScannerResult
import io.gallero.sdk_wrapper.exceptions.SBWrapperExceptions
import io.gallero.sdk_wrapper.interfaces.SBWrapperResultDelegate
import io.gallero.sdk_wrapper.utils.SBWrapperSDKChecks
import io.gallero.sdk_wrapper.utils.SBWrapperStorageUtils
import org.json.JSONObject

/**
 * Turns a scanner configuration into a launch and gives back the scanning result or null, which
 * launchScanner treats as a cancel.
 */
typealias ScannerContract = ActivityResultContract<BatchBarcodeScannerConfiguration, BarcodeScanningResult?>

object SBWrapperOperations {

    /** The running scanner launches; null when none is open. */
    var barcodeScanner: ActivityResultLauncher<BatchBarcodeScannerConfiguration>? = null
    // Set when the batch scanner opens and cleared by launchScanner's onEnd when it answers, the
    // same way as barcodeScanner.
    var batchBarcodeScanner: ActivityResultLauncher<BatchBarcodeScannerConfiguration>? = null

    fun detectBarcodesOnImage(licenseInfo: SdkLicenseInfo?, configurationAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?, detector: BarcodeDetector?) {
        SBWrapperSDKChecks.sdkFunction(licenseInfo, resultDelegate) {
            // The Gson parse runs inside sdkFunction, so a malformed configuration is caught there
            // and reported as an unexpected error instead of being thrown to the caller.
            val args = SBWrapper.gson.fromJson(configurationAsJSON.toString(), SBWrapperBarcodesOnImageArguments::class.java)
            // A missing imageUri throws SBWrapperUriParsingError, which sdkFunction forwards
            // unchanged because it is already an SBWrapperExceptions.
            val imageUri = args.imageUri ?: throw SBWrapperExceptions.SBWrapperUriParsingError("Invalid imageFileUri")
            // From here the work runs on the pool, after sdkFunction has returned, so its errors
            // go through runInBackground's catch.
            runInBackground(resultDelegate) {
                // use closes the stream after decoding; decodeStream gives null for data it cannot
                // decode, which becomes the error below.
                val bitmap = SBWrapper.application.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
                    ?: throw SBWrapperExceptions.SBWrapperUnexpectedError("Image could not be decoded")
                // Only the options present in the arguments change the detector, so the others
                // keep the detector's current values; detector!! throws when no detector was
                // given, and runInBackground then reports that as an unexpected error.
                args.barcodeFormats?.let { detector!!.barcodeFormats = it }
                args.minimumTextLength?.let { detector!!.minimumTextLength = it }
                args.maximumTextLength?.let { detector!!.maximumTextLength = it }
                // A null detection result becomes an empty one, so the delegate receives a JSON
                // result either way.
                val result = detector!!.detectFromBitmap(bitmap) ?: BarcodeScanningResult(emptyList())
                // The lambda's last value, this JSON string, is what runInBackground passes to
                // onSuccess.
                SBWrapper.gson.toJson(SBWrapperBarcodeScannerResult.fromNativeBarcodeResult(result))
            }
        }
    }

    fun extractImagesFromPDF(licenseInfo: SdkLicenseInfo?, argsAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?, extractor: PdfImagesExtractor?) {
        SBWrapperSDKChecks.sdkFunction(licenseInfo, resultDelegate) {
            val args = SBWrapper.gson.fromJson(argsAsJSON.toString(), SBWrapperImagesFromPdfArguments::class.java)
            val pdfUri = args.pdfUri ?: throw SBWrapperExceptions.SBWrapperUriParsingError("Invalid pdfFilePath")
            runInBackground(resultDelegate) {
                // use closes the stream after extraction; the pages are written into the wrapper's
                // storage directory, which getStorageDirectory creates when missing and refuses
                // with IllegalStateException when no base directory was set.
                val files = SBWrapper.application.contentResolver.openInputStream(pdfUri)!!.use {
                    extractor!!.extractImages(it, SBWrapperStorageUtils.getStorageDirectory(), args.compressFormat, args.quality, args.scaling)
                }
                // Each extracted file is answered as a file URI string, in the extractor's order,
                // inside a JSON array.
                SBWrapper.gson.toJson(files.map { Uri.fromFile(it).toString() })
            }
        }
    }

    fun getLicenseInfo(licenseInfo: SdkLicenseInfo?, resultDelegate: SBWrapperResultDelegate?) {
        // The license check is off so that an invalid license can still be read out;
        // initialization is still required, and licenseInfo!! throws inside sdkFunction when it is
        // null, reaching the delegate as an unexpected error.
        SBWrapperSDKChecks.sdkFunction(licenseInfo, resultDelegate, checkLicense = false) {
            val info = JSONObject()
                .put("isLicenseValid", licenseInfo!!.isValid)
                .put("licenseStatus", licenseInfo.status.name)
                .put("licenseStatusMessage", licenseInfo.licenseStatusMessage)
            SBWrapperResultDelegate.sendSuccessOnMainThread(resultDelegate, info.toString())
        }
    }

    fun startBarcodeScanner(activity: Activity, licenseInfo: SdkLicenseInfo?, configurationAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?, contract: ScannerContract) {
        SBWrapperSDKChecks.sdkFunction(licenseInfo, resultDelegate) {
            // The launcher is kept while the scanner is open; the onEnd lambda clears it when a
            // result or a cancel comes back.
            barcodeScanner = launchScanner(activity, "SBWrapperBarcodeScanner", configurationAsJSON, resultDelegate, contract) { barcodeScanner = null }
        }
    }

    fun startBatchBarcodeScanner(activity: Activity, licenseInfo: SdkLicenseInfo?, configurationAsJSON: JSONObject, resultDelegate: SBWrapperResultDelegate?, contract: ScannerContract) {
        SBWrapperSDKChecks.sdkFunction(licenseInfo, resultDelegate) {
            batchBarcodeScanner = launchScanner(activity, "SBWrapperBatchBarcodeScanner", configurationAsJSON, resultDelegate, contract) { batchBarcodeScanner = null }
        }
    }

    private fun launchScanner(
        activity: Activity,
        key: String,
        configurationAsJSON: JSONObject,
        resultDelegate: SBWrapperResultDelegate?,
        contract: ScannerContract,
        onEnd: () -> Unit
    ): ActivityResultLauncher<BatchBarcodeScannerConfiguration> {
        // Parsed before anything is registered, so bad JSON fails inside sdkFunction and leaves no
        // launcher behind.
        val jsonConfiguration = SBWrapper.gson.fromJson(configurationAsJSON.toString(), BatchBarcodeScannerJsonConfiguration::class.java)
        val valueFilterKey = SBWrapper.RTU_BARCODE_CONFIGURATION_BARCODE_VALUE_FILTER_KEY
        // The regex lives in SBWrapper because SBWrapperBarcodeValueFilter is created by class and
        // can only read it from there; each launch replaces it, a configuration without the key
        // clears it, and an invalid pattern throws here.
        SBWrapper.RTU_BARCODE_CONFIGURATION_BARCODE_VALUE_FILTER =
            if (configurationAsJSON.has(valueFilterKey)) Regex(configurationAsJSON.getString(valueFilterKey)) else null
        // The filter class is passed only when a pattern is set; with no pattern the filter would
        // accept every barcode anyway.
        val nativeParams = if (SBWrapper.RTU_BARCODE_CONFIGURATION_BARCODE_VALUE_FILTER != null)
            listOf(BatchBarcodeScannerNativeParam.BarcodeFilter(SBWrapperBarcodeValueFilter::class.java)) else emptyList()
        // lateinit lets the callback refer to its own launcher, which exists only after register
        // returns.
        lateinit var launcher: ActivityResultLauncher<BatchBarcodeScannerConfiguration>
        // Unlike registerForActivityResult, the registry itself accepts a registration at any
        // point in the activity's life, which is why the callback must unregister by hand; the
        // cast throws for an activity that is not a ComponentActivity.
        launcher = (activity as ComponentActivity).activityResultRegistry.register(key, contract) { result ->
            launcher.unregister()
            onEnd()
            // A null result from the contract is reported as SBWrapperOperationCanceled.
            if (result == null) {
                SBWrapperResultDelegate.sendFailureOnMainThread(resultDelegate, SBWrapperExceptions.SBWrapperOperationCanceled())
            } else {
                val json = SBWrapper.gson.toJson(SBWrapperBarcodeScannerResult.fromNativeBarcodeResult(result))
                SBWrapperResultDelegate.sendSuccessOnMainThread(resultDelegate, json)
            }
        }
        // The JSON part and the native filter list travel together into the scanner.
        launcher.launch(BatchBarcodeScannerConfiguration(jsonConfiguration, BatchBarcodeScannerNativeConfiguration(nativeParams)))
        return launcher
    }

    /** Runs work on the wrapper's pool and sends its result, or its error, to the main thread. */
    private fun runInBackground(resultDelegate: SBWrapperResultDelegate?, work: () -> Any?) {
        // The try sits inside the pool task because sdkFunction's catch has already returned by
        // the time this runs.
        SBWrapper.threadPool.execute {
            try {
                SBWrapperResultDelegate.sendSuccessOnMainThread(resultDelegate, work())
            } catch (e: Exception) {
                // Wrapper exceptions pass through unchanged; any other exception is wrapped with
                // its message, which may be null.
                SBWrapperResultDelegate.sendFailureOnMainThread(resultDelegate, e as? SBWrapperExceptions ?: SBWrapperExceptions.SBWrapperUnexpectedError(e.message))
            }
        }
    }
}
