package io.gallero.sdk_wrapper.barcode.configurations

import io.gallero.sdk.persistence.fileio.AESEncryptedFileIOProcessor.AESEncrypterMode

/**
 * Every field has a default, so an instance can be built empty and filled in later through the
 * mutable properties. In the nullable Boolean flags, null is distinct from false, so an unset flag
 * can be told apart from an explicit off.
 */
data class SBBWrapperSDKConfiguration(
    // String with the license key.
    var licenseKey: String? = null,


    // Set this flag to `true` to enable the SDK internal logging for debug purposes.
    var loggingEnabled: Boolean = false,

    // Set this flag to `true` to enable native logging for debug purposes.
    var enableNativeLogging: Boolean = false,

    // Optional
    // Storage base directory for temporary image files (as a String value).
    var storageBaseDirectory: String? = null,


    // File encryption settings: encryption mode and password.
    var fileEncryptionMode: AESEncrypterMode? = null,
    var fileEncryptionPassword: String? = null,


    // Use this flag to turn Camera X on or off.
    var useCameraX: Boolean? = null,

    // Flag to tell SBSDK whether it is allowed or not to use
    // Xnnpack Hardware acceleration for Tensorflow based classifiers
    //
    // Nullable field.
    var allowXnnpackAcceleration: Boolean? = null,

    // Flag to tell SBSDK whether it is allowed or not to use
    // gpu Hardware acceleration for Tensorflow based classifiers
    //
    // Nullable field.
    var allowGpuAcceleration: Boolean? = null

)
