/*
 * Builds up a barcode scanner SDK initializer from a JSON configuration string. SBWrapper.gson
 * parses the string into SBBWrapperSDKConfiguration, then each option is applied to the
 * initializer in a fixed order: logging, file encryption, license, camera, acceleration flags and
 * storage directory. Options left null are skipped. The receiver is returned so calls can be
 * chained, and a storage directory that cannot be resolved to a file stops the build with an
 * exception.
 */
package io.gallero.sdk_wrapper.barcode.extensions

import androidx.core.net.toFile
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import io.gallero.sdk.persistence.fileio.AESEncryptedFileIOProcessor
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.barcode.configurations.SBBWrapperSDKConfiguration
import io.gallero.sdk_wrapper.exceptions.SBWrapperExceptions
import io.gallero.sdk_wrapper.extensions.toValidUriOrNull

fun GalleroBarcodeScannerSDKInitializer.fromJson(configurationAsJSON: String) : GalleroBarcodeScannerSDKInitializer{
    val configuration = SBWrapper.gson.fromJson(configurationAsJSON,SBBWrapperSDKConfiguration::class.java)
    this.withLogging(configuration.loggingEnabled,configuration.enableNativeLogging)
    val password = configuration.fileEncryptionPassword
    // Encryption is enabled only for a non-blank password; with no fileEncryptionMode, the
    // processor is built from the password alone.
    if (!password.isNullOrBlank()) {
        this.useFileEncryption(
            true,
            configuration.fileEncryptionMode?.let { mode ->
                AESEncryptedFileIOProcessor(password, mode)
            } ?: AESEncryptedFileIOProcessor(password)
        )
    }
    // A null option skips its call and leaves that setting on the initializer untouched; this
    // holds for the three blocks below as well.
    configuration.licenseKey?.let { key ->
        this.license(SBWrapper.application, key)
    }
    configuration.useCameraX?.let { value ->
        this.useCameraXRtuUi(value)
    }
    configuration.allowXnnpackAcceleration?.let { value ->
        this.allowXnnpackAcceleration(value)

    }
    configuration.allowGpuAcceleration?.let { value ->
        this.allowGpuAcceleration(value)
    }
    val storageBaseDirectory = configuration.storageBaseDirectory
    // A null or blank directory leaves the files directory alone. A non-blank value that
    // toValidUriOrNull rejects raises SBWrapperUriParsingError rather than being ignored, and
    // androidx toFile throws for a URI whose scheme is not file.
    if (!storageBaseDirectory.isNullOrBlank()) {
        val directory = storageBaseDirectory.toValidUriOrNull()?.toFile()
        directory?.let { storageDirectory ->
            this.sdkFilesDirectory(SBWrapper.application, storageDirectory)
        } ?: run {
            throw SBWrapperExceptions.SBWrapperUriParsingError("URI path not found")
        }
    }
   return this

}
