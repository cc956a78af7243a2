/*
 * Holds process-wide wrapper state shared by the SDK-specific operations: a lazily created Gson,
 * the Application, an optional barcode value filter, a cached thread pool and a log tag.
 */
package io.gallero.sdk_wrapper

import android.app.Application
import com.google.gson.Gson
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SBWrapper {

    @JvmStatic
    val gson: Gson by lazy { Gson() }

    const val RTU_BARCODE_CONFIGURATION_BARCODE_VALUE_FILTER_KEY = "barcodeValueFilter"

    internal lateinit var application: Application

    internal var RTU_BARCODE_CONFIGURATION_BARCODE_VALUE_FILTER: Regex? = null

    internal val threadPool: ExecutorService by lazy { Executors.newCachedThreadPool() }

    internal var loggerTag: String = "GalleroWrapper"
}
