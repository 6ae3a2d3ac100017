/*
 * Drives PictureSelector's builder from a plain activity, then builds the PictureSelectorActivity
 * it asked to start, using Robolectric. The picker hands off to the gallery with
 * ACTION_GET_CONTENT. The test returns a file URI as that activity's result and expects the picker
 * to finish with RESULT_OK and one media entry whose file holds the picked bytes.
 */
package com.nx.kv.thirdpartyutils.picture

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictureSelectorTest {

    @Test
    fun galleryPickComesBackAsACopyInTheResult() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The builder only starts the picker for result (request 188); the intent is read from the
        // caller's shadow, and the picker activity is built from it.
        PictureSelector.create(caller).openGallery(1).maxSelectNum(1).compress(true).minimumCompressSize(100).forResult(188)
        val pickerIntent = shadowOf(caller).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, pickerIntent).setup().get()

        val gallery = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val picked = File.createTempFile("picked", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // receiveResult hands the gallery's answer to the picker as if the system had returned it.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val media = PictureSelector.obtainMultipleResult(shadowOf(picker).resultIntent).single()
        // Under the size limit the copy is not compressed: compressPath is the copy itself.
        assertEquals(media.path, media.compressPath)
        // The file at path holds the same three bytes, so the picker copied the picked content
        // instead of handing back the original URI.
        assertArrayEquals(byteArrayOf(1, 2, 3), File(media.path).readBytes())
    }
}
