// Stand-in for the barcode SDK's batch list view: the scanned barcodes with clear and submit buttons.
package io.gallero.sdk.ui.view.barcode.batch

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.gallero.sdk.barcode.entity.BarcodeItem

class ListBinding(context: Context) {
    val batchBarcodeItemsCount = TextView(context)
    val batchBarcodeItems = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val batchBarcodeVerticalEmptyView = TextView(context)
    val batchBarcodeClearButton = Button(context)
    val batchBarcodeSubmitButton = Button(context)
}

class BatchBarcodeListView(context: Context) : LinearLayout(context) {
    val listBinding = ListBinding(context)
    /** "%d" stands for the number of barcodes. */
    @JvmField var itemsCountTextPlaceholder = "%d"
    @JvmField var itemsLoadingText = ""
    @JvmField var bottomSheetPrimaryColor = 0

    init {
        orientation = VERTICAL
        listBinding.run {
            listOf(batchBarcodeItemsCount, batchBarcodeItems, batchBarcodeVerticalEmptyView,
                batchBarcodeClearButton, batchBarcodeSubmitButton).forEach { addView(it) }
        }
        showBarcodes(emptyList())
    }

    fun setItemsCountTextPlaceholder(placeholder: String) { itemsCountTextPlaceholder = placeholder }
    fun setItemsCountTextColor(color: Int) = listBinding.batchBarcodeItemsCount.setTextColor(color)
    fun setItemsLoadingText(text: String) { itemsLoadingText = text }
    fun setBottomSheetBackgroundColor(color: Int) = setBackgroundColor(color)
    /** The clear and submit buttons' text. */
    fun setBottomSheetActionColor(color: Int) = listBinding.run {
        batchBarcodeClearButton.setTextColor(color)
        batchBarcodeSubmitButton.setTextColor(color)
    }

    fun setBottomSheetPrimaryColor(color: Int) {
        bottomSheetPrimaryColor = color
        for (i in 0 until listBinding.batchBarcodeItems.childCount) (listBinding.batchBarcodeItems.getChildAt(i) as TextView).setTextColor(color)
    }

    fun showBarcodes(barcodes: List<BarcodeItem>) = listBinding.run {
        batchBarcodeItemsCount.text = itemsCountTextPlaceholder.format(barcodes.size)
        batchBarcodeVerticalEmptyView.visibility = if (barcodes.isEmpty()) View.VISIBLE else View.GONE
        batchBarcodeItems.removeAllViews()
        barcodes.forEach { item ->
            batchBarcodeItems.addView(TextView(context).apply {
                text = "${item.barcodeFormat.name}: ${item.textWithExtension}"
                if (bottomSheetPrimaryColor != 0) setTextColor(bottomSheetPrimaryColor)
            })
        }
    }
}
