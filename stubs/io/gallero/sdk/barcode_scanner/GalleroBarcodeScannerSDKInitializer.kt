// Stand-in for the barcode SDK's initializer: options, files directory and the licence check.
package io.gallero.sdk.barcode_scanner

import android.app.Application
import android.os.SystemClock
import io.gallero.sap.SdkLicenseInfo
import io.gallero.sap.Status
import io.gallero.sdk.persistence.fileio.AESEncryptedFileIOProcessor
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File

class GalleroBarcodeScannerSDKInitializer {
    private var licenseKey: String? = null
    private var filesDirectory: File? = null
    private var fileIOProcessor: AESEncryptedFileIOProcessor? = null
    private var nativeLogging = false
    private var useCameraX = true
    private var xnnpackAcceleration = true
    private var gpuAcceleration = true

    fun withLogging(enabled: Boolean, enableNativeLogging: Boolean) = apply {
        LoggerProvider.loggingEnabled = enabled
        nativeLogging = enableNativeLogging
    }

    fun useFileEncryption(enabled: Boolean, processor: AESEncryptedFileIOProcessor) = apply { fileIOProcessor = if (enabled) processor else null }

    fun license(application: Application, licenseKey: String) = apply { this.licenseKey = licenseKey }

    fun useCameraXRtuUi(value: Boolean) = apply { useCameraX = value }

    fun allowXnnpackAcceleration(value: Boolean) = apply { xnnpackAcceleration = value }

    fun allowGpuAcceleration(value: Boolean) = apply { gpuAcceleration = value }

    fun sdkFilesDirectory(application: Application, directory: File) = apply { filesDirectory = directory }

    fun initialize(application: Application): SdkLicenseInfo {
        sdkFilesDirectory = filesDirectory ?: File(application.filesDir, "gallero_sdk")
        initializedKey = licenseKey
        trialStart = trialStart ?: SystemClock.elapsedRealtime()
        return licenseInfo()
    }

    companion object {
        private const val TRIAL_MS = 60_000L
        /** Set by the first initialize of the process: a later one does not restart the trial. */
        private var trialStart: Long? = null
        private var initializedKey: String? = null
        internal var sdkFilesDirectory: File? = null

        /** The stand-in can verify no key: a key is refused, no key runs the trial. */
        internal fun licenseInfo(): SdkLicenseInfo {
            val start = trialStart ?: return SdkLicenseInfo(false, Status.StatusNotInitialized, "SDK not initialized")
            return when {
                initializedKey != null -> SdkLicenseInfo(false, Status.StatusInvalid, "License key refused: it cannot be verified")
                SystemClock.elapsedRealtime() - start < TRIAL_MS -> SdkLicenseInfo(true, Status.StatusTrial, "Trial mode")
                else -> SdkLicenseInfo(false, Status.StatusTrialExpired, "Trial period expired")
            }
        }
    }
}
