/*
 * Computes a stream's MD5 digest by feeding it to the digest in 8 KB chunks.
 */
package com.quanoto.glucichek.common.extensions

import java.io.InputStream
import java.security.MessageDigest

/** The MD5 digest of a stream, as lower-case hex; the stream is closed. */
fun InputStream.md5(): String = use {
    val digest = MessageDigest.getInstance("MD5")
    val buffer = ByteArray(8192)
    while (true) {
        val read = it.read(buffer)
        if (read < 0) break
        digest.update(buffer, 0, read)
    }
    // %02x pads each byte to two hex digits, so the 16 digest bytes give 32 characters.
    digest.digest().joinToString("") { byte -> "%02x".format(byte) }
}
