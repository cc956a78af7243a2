/*
 * Delivers wrapper results: implementers get onSuccess or onFailure, and the companion helpers
 * post each call to the main looper, dropping it when the delegate is null.
 */
package io.gallero.sdk_wrapper.interfaces

import android.os.Handler
import android.os.Looper

/**
 * Handed in by the platform plugin; every result reaches it on the main thread.
 */
interface SBWrapperResultDelegate {

    fun onSuccess(result: Any?)

    fun onFailure(error: Exception)

    companion object {
        // Lazy, so the Handler is created on the first send; because it is bound to the main
        // looper, sending works from any thread.
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun sendSuccessOnMainThread(delegate: SBWrapperResultDelegate?, result: Any?) {
            delegate ?: return
            mainHandler.post { delegate.onSuccess(result) }
        }

        @JvmStatic
        fun sendFailureOnMainThread(delegate: SBWrapperResultDelegate?, error: Exception) {
            delegate ?: return
            mainHandler.post { delegate.onFailure(error) }
        }
    }
}
