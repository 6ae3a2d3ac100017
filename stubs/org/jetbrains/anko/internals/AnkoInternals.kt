// Stand-in for the Anko library (org.jetbrains.anko, not served): the members the app calls.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * noGetter throws UnsupportedOperationException in this stub, where Anko throws its own
 * AnkoException.
 */
object AnkoInternals {

    /** Getter of a write-only extension property. */
    @JvmStatic
    fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) fillIntentArguments(intent, params)
        return intent
    }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun internalStartActivityForResult(
        act: Activity,
        activity: Class<out Activity>,
        requestCode: Int,
        params: Array<out Pair<String, Any?>>
    ) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    /** Puts each value under its key with the extra type that fits it; other types are refused. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
        // A value of a type not listed below throws IllegalArgumentException here, where Anko
        // throws AnkoException with the same message.
        params.forEach {
            val key = it.first
            when (val value = it.second) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Array<*> -> when {
                    value.isArrayOf<String>() -> intent.putExtra(key, value as Array<out String>)
                    value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<out CharSequence>)
                    value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<out Parcelable>)
                    else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
                }
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is FloatArray -> intent.putExtra(key, value)
                is DoubleArray -> intent.putExtra(key, value)
                is CharArray -> intent.putExtra(key, value)
                is ShortArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
    }
}
