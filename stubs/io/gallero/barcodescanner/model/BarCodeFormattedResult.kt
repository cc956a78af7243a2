// Stand-in for the barcode SDK's parsed-document result; the stand-in parses no documents.
package io.gallero.barcodescanner.model

open class BarCodeFormattedResult {
    var parsedSuccessful: Boolean = false
}
