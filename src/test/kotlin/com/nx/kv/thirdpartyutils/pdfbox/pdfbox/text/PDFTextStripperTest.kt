/*
 * Writes a three-page PDF with the tom_roush PDFBox library, one word per page, then reads it back
 * through the project's PDDocument and PDFTextStripper. getText reports each page's number and
 * text to the UpdateNum callback as it extracts them. Setting isCanceled from inside that callback
 * stops extraction after the current page, so page 3 never arrives.
 */
package com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text

import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.pdmodel.PDDocument
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.util.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PDFTextStripperTest {

    @Test
    fun pagesArriveInOrderUntilCanceled() {
        // The resource loader is initialised with the application context before any document is
        // written or loaded here.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
        val file = File.createTempFile("manual", ".pdf")
        com.tom_roush.pdfbox.pdmodel.PDDocument().use { doc ->
            for (word in listOf("brake", "engine", "tyre")) {
                val page = PDPage()
                doc.addPage(page)
                PDPageContentStream(doc, page).use {
                    it.beginText()
                    it.setFont(PDType1Font.HELVETICA, 12f)
                    it.newLineAtOffset(50f, 700f)
                    it.showText(word)
                    it.endText()
                }
            }
            doc.save(file)
        }
        val stripper = PDFTextStripper()
        val pages = mutableListOf<String>()
        // The document is loaded through the project's PDDocument.load, not the library's class
        // that wrote the file.
        PDDocument.load(file).use { doc ->
            stripper.getText(doc, object : UpdateNum {
                override fun update(page: Int, content: String) {
                    // Content is trimmed so the comparison ignores surrounding whitespace; the
                    // page number is 1-based.
                    pages.add("$page ${content.trim()}")
                    // Cancelling on page 2 keeps "tyre" out of the list, so the expected result
                    // holds exactly two entries.
                    if (page == 2) stripper.isCanceled = true
                }
            })
        }
        assertEquals(listOf("1 brake", "2 engine"), pages)
    }
}
