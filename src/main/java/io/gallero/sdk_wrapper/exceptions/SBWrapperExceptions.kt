/*
 * Errors the wrapper reports to delegates; sdkFunction and runInBackground forward these unchanged
 * and wrap any other exception as SBWrapperUnexpectedError.
 */
package io.gallero.sdk_wrapper.exceptions

sealed class SBWrapperExceptions(message: String?) : Exception(message) {
    class SBWrapperUriParsingError(message: String?) : SBWrapperExceptions(message)
    class SBWrapperUnexpectedError(message: String?) : SBWrapperExceptions(message)
    class SBWrapperSDKNotInitializedError : SBWrapperExceptions("Gallero Barcode SDK is not initialized. Call initializeSdk first.")
    class SBWrapperLicenseError(message: String?) : SBWrapperExceptions(message)
    class SBWrapperOperationCanceled : SBWrapperExceptions("Canceled by the user")
}
