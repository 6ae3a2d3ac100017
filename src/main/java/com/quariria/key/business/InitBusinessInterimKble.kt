// Interim (branch kble only): the one member of InitBusiness that the BLE path reads, until the
// tree's InitBusiness.java comes into the build with qkey's work. Delete this file at that merge
// (kotlinc then reports the class twice).
package com.quariria.key.business

import android.content.Context
import com.quariria.key.cache.ContextCache

class InitBusiness private constructor() {
    companion object {
        @JvmStatic
        fun getContext(): Context? = ContextCache.getContext()

        @JvmStatic
        fun isInitialized(): Boolean = ContextCache.getInstance().isInitialized()
    }
}
