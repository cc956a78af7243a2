package io.gallero.sdk_wrapper.utils

import java.io.File

/**
 * The wrapper's own storage, where extracted PDF pages go.
 */
object SBWrapperStorageUtils {

    @Volatile
    private var baseDirectory: File? = null

    @JvmStatic
    fun setBaseDirectory(directory: File) {
        baseDirectory = directory
    }

    /** The storage directory, created when missing. */
    @JvmStatic
    fun getStorageDirectory(): File {
        val directory = baseDirectory ?: throw IllegalStateException("Wrapper storage is not set")
        directory.mkdirs()
        return directory
    }

    @JvmStatic
    fun cleanupWrapperStorage() {
        baseDirectory?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
