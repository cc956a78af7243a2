// Stand-in for the barcode SDK's logger: writes to android.util.Log while logging is on.
package io.gallero.sdk.util.log

import android.util.Log

class Logger {
    fun d(tag: String, message: String) { if (LoggerProvider.loggingEnabled) Log.d(tag, message) }
    fun i(tag: String, message: String) { if (LoggerProvider.loggingEnabled) Log.i(tag, message) }
    fun e(tag: String, message: String) { if (LoggerProvider.loggingEnabled) Log.e(tag, message) }
    fun logException(cause: Throwable?) { if (LoggerProvider.loggingEnabled && cause != null) Log.e("GalleroSDK", cause.toString(), cause) }
}

object LoggerProvider {
    /** Set by the SDK initializer's withLogging. */
    @JvmStatic var loggingEnabled: Boolean = false
    private val logger = Logger()

    @JvmStatic fun getLogger(): Logger = logger
}
