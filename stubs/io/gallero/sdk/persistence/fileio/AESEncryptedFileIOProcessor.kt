// Stand-in for the barcode SDK's AES file encryption settings.
package io.gallero.sdk.persistence.fileio

class AESEncryptedFileIOProcessor(val password: String, val mode: AESEncrypterMode = AESEncrypterMode.AES256) {
    enum class AESEncrypterMode { AES128, AES256 }
}
