// Stand-in for the barcode SDK's scanner activity base: configuration handed over in-process, result as JSON.
package io.gallero.sdk.ui.barcode_scanner.view.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.google.gson.Gson
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerConfiguration
import java.lang.ref.WeakReference

/** A null result: cancelled. */
open class ScannerResultContract(private val activityClass: Class<out Activity>) :
    ActivityResultContract<BatchBarcodeScannerConfiguration, BarcodeScanningResult?>() {

    override fun createIntent(context: Context, input: BatchBarcodeScannerConfiguration): Intent {
        ScannerActivity.configurations[activityClass] = input
        return Intent(context, activityClass)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): BarcodeScanningResult? =
        intent?.getStringExtra(ScannerActivity.EXTRA_RESULT)?.takeIf { resultCode == Activity.RESULT_OK }
            ?.let { Gson().fromJson(it, BarcodeScanningResult::class.java) }
}

abstract class ScannerActivity : Activity() {
    protected val configuration: BatchBarcodeScannerConfiguration? get() = configurations[javaClass]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScanners[javaClass] = WeakReference(this)
    }

    override fun onDestroy() {
        if (openScanners[javaClass]?.get() === this) openScanners.remove(javaClass)
        super.onDestroy()
    }

    /** Finishes with the result, or cancelled for null. */
    protected fun finishWith(result: BarcodeScanningResult?) {
        if (isFinishing) return
        if (result == null) setResult(RESULT_CANCELED)
        else setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, Gson().toJson(result)))
        finish()
    }

    companion object {
        const val EXTRA_RESULT = "barcodeScanningResult"
        internal val configurations = mutableMapOf<Class<out Activity>, BatchBarcodeScannerConfiguration>()
        private val openScanners = mutableMapOf<Class<out Activity>, WeakReference<Activity>>()

        internal fun closeOpen(activityClass: Class<out Activity>) {
            openScanners[activityClass]?.get()?.finish()
        }
    }
}
