/*
 * Reads a PDF's text off the main thread with PDFBox and hands it to a registered callback on the
 * main thread. doInBackground loads and strips the document, and onPostExecute wraps the text in a
 * LoadPdfDataItem for the callback.
 */
package com.nx.isuzu.utils

import android.os.AsyncTask
import android.util.Log

import com.nx.isuzu.model.LoadPdfDataItem
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.pdmodel.PDDocument
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text.PDFTextStripper
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text.UpdateNum

import java.io.File

class LoadPdfTask : AsyncTask<String, Void, String>(), UpdateNum {

    private var item: LoadPdfDataItem? = null
    private var callBack: CallBack? = null


    companion object {
        private const val TAG = "LoadTask"

    }

    override fun doInBackground(vararg params: String?): String {
        var stringDta: String? = ""

        try {

            // Only the first parameter is read, and a fixed path on external storage is used when
            // none is given. Any load or extraction exception is printed and leaves the result
            // empty.
            val doc = PDDocument.load(File(params.firstOrNull() ?: "/storage/emulated/0/面试/Android项目宝典.pdf"))
            try {


            val string = PDFTextStripper().getText(doc, this@LoadPdfTask)

            stringDta += "\n \n \n DATA: \n$string"
            } finally {
                // Closing in finally releases the document even when text extraction throws.
                doc.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


        return stringDta ?: ""
    }


    override fun onPostExecute(result: String) {
        try {
            item = LoadPdfDataItem(content = result)
            // If setCallBack was not called before the task finished, the item is built but not
            // delivered.
            callBack?.setItem(item)
            Log.e("LoadTask", "onPostExecute: item---$item")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface CallBack {
        fun setItem(item: LoadPdfDataItem?)
    }

    fun setCallBack(callBack: CallBack?) {
        this.callBack = callBack
    }


    override fun update(page: Int, content: String) {
    }
}
