package com.quariria.key

import android.icu.lang.UCharacter
import android.text.AndroidCharacter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** AndroidCharacter.getMirror is native and answers 0 under Robolectric; the device answers Unicode's mirror (ICU). */
@Implements(AndroidCharacter::class)
class ShadowAndroidCharacter {
    companion object {
        @JvmStatic
        @Implementation
        fun getMirror(ch: Char): Char = UCharacter.getMirror(ch.code).toChar()
    }
}
