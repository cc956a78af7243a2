package io.gallero.sdk_wrapper.extensions

import android.net.Uri
import java.net.URI
import java.net.URISyntaxException

/**
 * The Uri of a text that parses as a URI with a scheme, else null.
 */
fun String.toValidUriOrNull(): Uri? {
    return try {
        if (URI(this).scheme != null) Uri.parse(this) else null
    } catch (e: URISyntaxException) {
        null
    }
}
