/*
 * Binds PDF search hits to rows, colouring the first case-insensitive occurrence of the current
 * keyword red in the content text and showing the hit's page.
 */
package com.nx.isuzu.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.LoadPdfDataItem
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class PdfSearchListActivityAdapter( layoutResId: Int , data: MutableList< LoadPdfDataItem >? ) :
    BaseQuickAdapter< LoadPdfDataItem , BaseViewHolder >(layoutResId,data) {

    var keyWords: String? = null;

    override fun convert( helper: BaseViewHolder? , item: LoadPdfDataItem? ) {

        val text = item?.content ?: ""
        val spanKey = keyWords ?: ""
        val spannableStringBuilder = SpannableString(text)

        // highlight the first case-insensitive match of the keyword
        val keyWordIndex = text.toLowerCase().indexOf(spanKey.toLowerCase())
        // An empty keyword would match at index 0, so it is excluded. Example: content "Engine
        // Oil" with keyword "oil" gives index 7 and colours characters 7 to 10.
        if (spanKey.isNotEmpty() && keyWordIndex >= 0){
            val foregroundColorSpan = ForegroundColorSpan(mContext.resources.getColor( R.color.red))
            spannableStringBuilder.setSpan(foregroundColorSpan, keyWordIndex, (keyWordIndex + spanKey.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        helper?.getView<TextView>( com.quariria.R.id.title )?.setText(spannableStringBuilder )
        helper?.setText( R.id.page , item?.page  );
    }

    /**
     * The new keyword takes effect from the next bind onward; this method does not refresh rows
     * already shown.
     */
    fun setKeyWord( keyWord: String? ){
        this.keyWords = keyWord;
    }
}
