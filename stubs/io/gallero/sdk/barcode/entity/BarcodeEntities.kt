// Stand-in for the barcode SDK's entity types (outside code that no registry serves).
package io.gallero.sdk.barcode.entity

import io.gallero.barcodescanner.model.BarCodeFormattedResult
import java.util.EnumSet

enum class BarcodeFormat {
    AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE,
    PDF_417, QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION, MSI_PLESSEY, UNKNOWN
}

enum class BarcodeDocumentFormat { AAMVA, BOARDING_PASS, DE_MEDICAL_PLAN, MEDICAL_CERTIFICATE, ID_CARD_PDF_417, SEPA, SWISS_QR, VCARD, GS1 }

enum class EngineMode { LegacyFast, NextGen }

enum class Gs1Handling { PARSE, VALIDATE_STRUCTURE, DECODE_STRUCTURE, DECODE_FULL }

enum class MSIPlesseyChecksumAlgorithm { Mod10, Mod11IBM, Mod11NCR, Mod1010, Mod11IBM10, Mod11NCR10 }

enum class BarcodeDensity { LOW, HIGH }

class BarcodeScannerAdditionalConfig {
    companion object {
        val DEFAULT_GS1_DECODING_HANDLING = Gs1Handling.PARSE
        val DEFAULT_CODE_DENSITY = BarcodeDensity.LOW
        /** A new set on each read: callers clear and fill theirs. */
        val DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS: EnumSet<MSIPlesseyChecksumAlgorithm>
            get() = EnumSet.of(MSIPlesseyChecksumAlgorithm.Mod10)
    }
}

class BarcodeItem(
    val barcodeFormat: BarcodeFormat,
    val text: String,
    val textWithExtension: String,
    val rawBytes: ByteArray,
    val formattedResult: BarCodeFormattedResult? = null
)

class BarcodeScanningResult(val barcodeItems: List<BarcodeItem>, val timestamp: Long = System.currentTimeMillis())
