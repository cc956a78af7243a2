// Stand-in for the barcode SDK's batch list view model: the accepted barcodes of a batch scan.
package io.gallero.sdk.ui.view.barcode.batch

import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeItem

class BatchBarcodeListViewModel {
    @JvmField var barcodeFilter: IBarcodeFilter? = null
    @JvmField var selectionLayerEnabled = false
    val barcodes = mutableListOf<BarcodeItem>()

    fun setBarcodeFilter(filter: IBarcodeFilter) { barcodeFilter = filter }
    fun setSelectionLayerEnabled(enabled: Boolean) { selectionLayerEnabled = enabled }

    /** Adds the accepted barcodes not yet listed (same format and text); true when any was new. */
    fun addBarcodes(items: List<BarcodeItem>): Boolean = items.filter { item ->
        barcodeFilter?.acceptsBarcode(item) != false &&
            barcodes.none { it.barcodeFormat == item.barcodeFormat && it.text == item.text }
    }.let { barcodes.addAll(it) }

    fun clear() = barcodes.clear()
}
