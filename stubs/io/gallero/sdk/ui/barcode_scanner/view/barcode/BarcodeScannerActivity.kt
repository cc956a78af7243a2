// Stand-in for the barcode SDK's single barcode scanner: finishes with the first accepted barcode.
package io.gallero.sdk.ui.barcode_scanner.view.barcode

import android.app.Activity
import android.os.Bundle
import io.gallero.sdk.barcode.BarcodeEanUpcNoExtensionsFilter
import io.gallero.sdk.barcode.BarcodeExtensionsFilter
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.configuration.json.JsonBarcodesExtensionFilter
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeParam
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.getIterator
import io.gallero.sdk.ui.view.barcode.configuration.json.toSdk

class BarcodeScannerActivity : ScannerActivity() {
    val cameraViewModel = BarcodeCameraViewModel()
    lateinit var cameraView: BarcodeCameraView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraView = BarcodeCameraView(this, cameraViewModel)
        setContentView(cameraView)
        val json = configuration?.jsonConfiguration
        cameraViewModel.run {
            json?.barcodeFormats?.let { formats -> barcodeFormatsFilter = formats.map { it.toSdk() } }
            json?.minimumTextLength?.let { minimumTextLength = it }
            json?.maximumTextLength?.let { maximumTextLength = it }
            when (json?.barcodesExtensionFilter) {
                JsonBarcodesExtensionFilter.ONLY_WITH_EXTENSIONS -> barcodeFilter = BarcodeExtensionsFilter()
                JsonBarcodesExtensionFilter.ONLY_WITHOUT_EXTENSIONS -> barcodeFilter = BarcodeEanUpcNoExtensionsFilter()
                else -> {}
            }
            configuration?.nativeConfiguration?.getIterator()?.filterIsInstance<BatchBarcodeScannerNativeParam.BarcodeFilter>()
                ?.forEach { barcodeFilter = it.value.getDeclaredConstructor().newInstance() }
        }
        cameraView.cameraBinding.cancelView.text = json?.cancelButtonTitle ?: "Cancel"
        cameraView.cameraBinding.cancelView.setOnClickListener { finishWith(null) }
        cameraView.barcodeListener = { finishWith(BarcodeScanningResult(it.barcodeItems.take(1))) }
    }

    class ResultContract : ScannerResultContract(BarcodeScannerActivity::class.java)

    companion object {
        /** Finishes the open scanner, if any. */
        @JvmStatic
        fun forceClose(activity: Activity) = closeOpen(BarcodeScannerActivity::class.java)
    }
}
