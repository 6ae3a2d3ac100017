package com.solbedor.libpki.util

import java.io.InputStream
import java.io.OutputStream

object FileKit {
    /**
     * Copies all of input to output, then closes both.
     */
    @JvmStatic
    fun copyStream(input: InputStream, output: OutputStream) {
        input.use { i -> output.use { o -> i.copyTo(o) } }
    }
}
