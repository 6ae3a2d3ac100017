/*
 * Drives the app under Robolectric to check the manual viewers and the vehicle problem report from
 * end to end. Each test boots a fresh AppHost, logs in, taps through screens and waits with until
 * for asynchronous work before it asserts on views or on the in-memory Store. The manual helper
 * opens a manual from its entry, waits for the viewer and its outline, and checks the downloaded
 * file's folder and PDF header. The owner's-manual test then goes on to page jumps, search results
 * and search history. The report tests fill in the feedback form: a complete report is stored, and
 * an incomplete one is refused and leaves the table untouched.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import backend.Store
import backend.str
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.close
import com.nx.isuzu.activity.PdfViewActivity
import com.nx.isuzu.activity.PdfWarrantyViewActivity
import com.nx.isuzu.activity.UserBookActivity
import com.nx.isuzu.activity.UserWarrantyBookActivity
import com.nx.isuzu.activity.VehicleFeedbackActivity
import com.nx.isuzu.loggedIn
import com.nx.isuzu.press
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.tapRow
import com.nx.isuzu.tapText
import com.nx.isuzu.type
import com.nx.isuzu.until
import com.nx.isuzu.widget.CommonPrimaryButtonView
import com.nx.isuzu.widget.CommonSearchInputView
import com.nx.kv.thirdpartyutils.pdfviewer.PDFView
import com.nx.kv.thirdpartyutils.picture.PictureSelectorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The owner's and warranty manuals (download, outline, full-text search, history) and a vehicle problem report. */
@RunWith(RobolectricTestRunner::class)
class ManualJobsTest {
    /**
     * JUnit builds a new instance for each test, so the field below boots a new host every time,
     * and this closes it afterwards.
     */
    @After
    fun close() = host.close()

    private val host = AppHost().boot()

    /** The page the PDF viewer shows (0-based). */
    private fun page() = PDFView::class.java.getDeclaredField("currentPage").apply { isAccessible = true }.getInt(host.top().findViewById(R.id.pdfView))

    /**
     * Reads the trimmed text of the given TextView in each child currently attached to the
     * RecyclerView. Only laid-out rows count, so the result follows what is on screen rather than
     * the whole adapter.
     */
    private fun texts(list: Int, id: Int) = host.top().findViewById<RecyclerView>(list).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(id).text.toString().trim() }
    }

    /**
     * Grants storage permissions up front, then opens the entry and taps the manual's row once its
     * title shows. The wait ends only when the expected viewer class is on top and its outline
     * shows a chapter.
     */
    private fun manual(entry: Int, title: String, viewer: Class<out Activity>, dir: String) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.tap(entry)
        host.until { host.shows(title) }
        host.tapRow(title)
        host.until { viewer.isInstance(host.top()) && host.shows("2 Driving") }
        val file = File(host.top().intent.getStringExtra("downloadFile")!!)
        // The downloadFile extra must name a file whose parent folder ends with dir without its
        // trailing slash (for example, "download/pdf/" is checked as "download/pdf"), and whose
        // first four bytes read %PDF.
        assertTrue(file.path, file.parent!!.endsWith(dir.trimEnd('/')) && String(file.readBytes().copyOf(4)) == "%PDF")
    }

    @Test
    fun theOwnersManualOpensAtAChapterAndItsWordsAreFoundByPage() {
        host.loggedIn()
        manual(R.id.entry_user_manual, "EC 用户手册", PdfViewActivity::class.java, "download/pdf/")
        host.tapRow("2 Driving")
        // page() is 0-based, so 2 means the outline row put the viewer on its third page.
        assertEquals(2, page())
        host.top().findViewById<CommonSearchInputView>(R.id.search_input_view).setText("engine")
        host.until { texts(R.id.pdf_result_recycler_view, R.id.page) == listOf("3", "4") } // the pages holding the word
        host.tapRow("4")
        // Result rows are labelled with 1-based page numbers, so tapping "4" leaves the 0-based
        // current page at 3.
        assertEquals(3, page())
        host.tap(R.id.search_cancel)
        // Cancelling the search records the query in the history, and it is listed exactly once.
        assertEquals(listOf("engine"), texts(R.id.pdf_history_recycler_view, R.id.tv_name))
        host.tap(R.id.tv_name_clear)
        // The clear control empties the history, so no rows stay attached.
        assertEquals(emptyList<String>(), texts(R.id.pdf_history_recycler_view, R.id.tv_name))
    }

    @Test
    fun theWarrantyManualDownloadsIntoItsFolderAndOpens() {
        host.loggedIn()
        // The warranty entry is reached from the service tab, so that tab is selected before the
        // shared manual flow. The file must land in the warranty folder, not the owner's-manual
        // one.
        host.tap(R.id.navigation_service)
        manual(R.id.entry_warranty, "EC 保修手册", PdfWarrantyViewActivity::class.java, "download/warranty/pdf/")
    }

    @Test
    fun aProblemReportWithPhotoAndTimeIsStored() {
        host.loggedIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.tap(R.id.entry_vehicle_feedback)
        host.until { host.top() is VehicleFeedbackActivity }
        host.type(R.id.etProblem, "仪表盘报警灯常亮")
        host.tap(R.id.rowOccurredTime)
        host.tapText("确定")
        host.tap(R.id.imagePickerContainer)
        host.press("从手机相册选择")
        val picker = host.until { host.top() is PictureSelectorActivity }
        // The photo is a temporary four-byte file whose bytes begin like a PNG signature.
        val photo = File.createTempFile("dash", ".png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) }
        // Answers the picker through its shadow: the last intent in host.external gets RESULT_OK
        // with the photo's file URI, as if the photo had been chosen there.
        shadowOf(picker).receiveResult(host.external.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Back on the form, the add-image placeholder text is gone once the picked photo is
        // attached.
        host.until { host.top() is VehicleFeedbackActivity && !host.shows("添加图片") }
        host.tap(R.id.commit)
        // The commit finishes asynchronously, so the Store is polled for a type 3 row. single()
        // below also fails if more than one such row was written.
        host.until { Store.table("feedback").any { it.get("type").asInt == 3 } }
        val stored = Store.table("feedback").single { it.get("type").asInt == 3 }
        assertTrue(stored.str("description")!!, "仪表盘报警灯常亮" in stored.str("description")!!)
        // Both fields are read as strings in one pair, so a failure shows both values. The type is
        // matched above as the number 3 and here as the string "3".
        assertEquals("13800000001" to "3", stored.str("phoneNumber") to stored.str("type"))
        // The first picture URL must be a key of Store.files, which shows the photo was uploaded
        // before the report was stored.
        assertTrue(stored.getAsJsonArray("picUrls")[0].asString in Store.files)
    }

    @Test
    fun aProblemReportMissingARequiredFieldCannotBeCommittedAndNothingIsStored() {
        host.loggedIn()
        host.tap(R.id.entry_vehicle_feedback)
        val screen = host.until { host.top() is VehicleFeedbackActivity }
        // A refusal shows as the commit button reporting disable while the form is still the top
        // screen, meaning the tap neither submitted nor navigated away.
        fun refused() = screen.findViewById<CommonPrimaryButtonView>(R.id.commit).disable && host.top() === screen
        host.tap(R.id.commit) // the empty form
        assertTrue(refused())
        host.type(R.id.etProblem, "仪表盘报警灯常亮")
        host.tap(R.id.rowOccurredTime)
        host.tapText("确定")
        host.tap(R.id.commit) // described and dated, but no photo
        assertTrue(refused())
        // Neither refused tap may have written a type 3 row.
        assertTrue(Store.table("feedback").none { it.get("type").asInt == 3 })
    }
}
