// Stand-in for the barcode SDK's PDF page extractor: PDFBox renders each page.
package io.gallero.sdk.pdf

import android.graphics.Bitmap
import org.apache.pdfbox.Loader
import org.apache.pdfbox.io.RandomAccessReadBuffer
import org.apache.pdfbox.rendering.PDFRenderer
import java.io.File
import java.io.InputStream
import java.util.UUID

class PdfImagesExtractor {

    /** Each page rendered at scaling, written to directory in the given format and quality. */
    fun extractImages(pdf: InputStream, directory: File, format: Bitmap.CompressFormat, quality: Int, scaling: Float): List<File> {
        directory.mkdirs()
        val prefix = UUID.randomUUID().toString()
        return Loader.loadPDF(RandomAccessReadBuffer(pdf)).use { document ->
            val renderer = PDFRenderer(document)
            (0 until document.numberOfPages).map { index ->
                val image = renderer.renderImage(index, scaling)
                val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
                val bitmap = Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
                val file = File(directory, "${prefix}_${index + 1}.${format.name.lowercase().substringBefore('_')}")
                file.outputStream().use { bitmap.compress(format, quality, it) }
                bitmap.recycle()
                file
            }
        }
    }
}
