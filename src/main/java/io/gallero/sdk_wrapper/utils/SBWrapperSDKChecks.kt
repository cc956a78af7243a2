/*
 * Holds the wrapper's initialized flag and the guard that every operation runs through:
 * sdkFunction checks initialization, then the license, and reports the first failure to the
 * delegate. Otherwise it runs the work and turns any exception the work throws into a delegate
 * failure.
 */
package io.gallero.sdk_wrapper.utils

import io.gallero.sap.SdkLicenseInfo
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperExceptions
import io.gallero.sdk_wrapper.interfaces.SBWrapperResultDelegate

object SBWrapperSDKChecks {

    /**
     * Volatile so that a write on one thread is seen by readers on others; only setInitialized
     * changes it.
     */
    @Volatile
    var isInitialized = false
        private set

    @JvmStatic
    fun setInitialized(initialized: Boolean) {
        isInitialized = initialized
    }

    /**
     * Runs function when the checks pass, else reports why to the delegate and returns null.
     * Whether a licence is valid is the SDK's answer alone.
     */
    @JvmStatic
    fun <T> sdkFunction(
        licenseInfo: SdkLicenseInfo?,
        delegate: SBWrapperResultDelegate?,
        checkInitialized: Boolean = true,
        checkLicense: Boolean = true,
        function: () -> T
    ): T? {
        // Initialization is checked before the license, so an uninitialized SDK reports only the
        // not-initialized error; a null licenseInfo counts as invalid, and its missing message
        // leaves "License is not valid. " with a trailing space.
        val error = when {
            checkInitialized && !isInitialized -> SBWrapperExceptions.SBWrapperSDKNotInitializedError()
            checkLicense && licenseInfo?.isValid != true ->
                SBWrapperExceptions.SBWrapperLicenseError("License is not valid. " + (licenseInfo?.licenseStatusMessage ?: ""))
            else -> null
        }
        if (error != null) {
            SBWrapperResultDelegate.sendFailureOnMainThread(delegate, error)
            return null
        }
        // Only the synchronous part is covered; work that the function queues elsewhere must catch
        // its own errors.
        return try {
            function()
        } catch (e: Exception) {
            LoggerProvider.getLogger().logException(e)
            SBWrapperResultDelegate.sendFailureOnMainThread(delegate, e as? SBWrapperExceptions ?: SBWrapperExceptions.SBWrapperUnexpectedError(e.message))
            null
        }
    }
}
