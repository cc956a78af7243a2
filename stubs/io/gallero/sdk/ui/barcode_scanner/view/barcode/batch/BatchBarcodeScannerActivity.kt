// Stand-in for the barcode SDK's batch barcode scanner: lists the accepted barcodes and finishes with them on submit.
package io.gallero.sdk.ui.barcode_scanner.view.barcode.batch

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.barcode_scanner.view.barcode.ScannerActivity
import io.gallero.sdk.ui.barcode_scanner.view.barcode.ScannerResultContract
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListView
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListViewModel
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeCameraConfigurationHelper

class BatchBarcodeScannerActivity : ScannerActivity() {
    val cameraViewModel = BarcodeCameraViewModel()
    val listViewModel = BatchBarcodeListViewModel()
    val configurationHelper = BatchBarcodeCameraConfigurationHelper()
    lateinit var cameraView: BarcodeCameraView
    lateinit var listView: BatchBarcodeListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraView = BarcodeCameraView(this, cameraViewModel)
        listView = BatchBarcodeListView(this)
        cameraView.cameraBinding.cancelView.text = "Cancel"
        listView.listBinding.run {
            batchBarcodeClearButton.text = "Clear"
            batchBarcodeSubmitButton.text = "Submit"
            batchBarcodeVerticalEmptyView.text = "No barcodes"
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(cameraView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(listView)
        })
        configurationHelper.setConfiguration(configuration?.jsonConfiguration, configuration?.nativeConfiguration)
        configurationHelper.applyConfigurationValue(cameraView, cameraViewModel, listViewModel, listView, this)
        listView.showBarcodes(listViewModel.barcodes)

        cameraView.barcodeListener = { if (listViewModel.addBarcodes(it.barcodeItems)) listView.showBarcodes(listViewModel.barcodes) }
        cameraView.cameraBinding.cancelView.setOnClickListener { finishWith(null) }
        listView.listBinding.batchBarcodeClearButton.setOnClickListener {
            listViewModel.clear()
            listView.showBarcodes(listViewModel.barcodes)
        }
        listView.listBinding.batchBarcodeSubmitButton.setOnClickListener {
            finishWith(BarcodeScanningResult(listViewModel.barcodes.toList()))
        }
    }

    class ResultContract : ScannerResultContract(BatchBarcodeScannerActivity::class.java)

    companion object {
        /** Finishes the open scanner, if any. */
        @JvmStatic
        fun forceClose(activity: Activity) = closeOpen(BatchBarcodeScannerActivity::class.java)
    }
}
