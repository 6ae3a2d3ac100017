/*
 * Binds message entries into list rows: a title, a formatted send time, a read marker, a
 * plain-text body and an optional image. The body prefers contentShow and falls back to content,
 * with anything shaped like an HTML tag removed. When customData starts with http, ignoring case,
 * the value is passed through BucketHelper.transform, and the result is loaded into the image view
 * with a fallback drawable used as both placeholder and error image.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.quariria.R
import com.nx.isuzu.model.MessagePageData
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.muserinfo.viewModel.BucketHelper
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class MessageListAdapter(layoutResId: Int, data: MutableList<MessagePageData>?) :
    BaseQuickAdapter<MessagePageData, BaseViewHolder>(layoutResId, data) {

    override fun convert( helper: BaseViewHolder? , item: MessagePageData? ) {

        if( helper == null )
            return;

        helper.setText( R.id.title , item?.title );

        helper.setText( com.nx.isuzu.R.id.sendTime , ISuZuDateUtils.getMessageDisplayTime( item?.sendTime , false , true ) )

        // The flag passed is true for unread messages, and also when the item or its isRead is
        // null.
        helper.setGone( com.nx.isuzu.R.id.isRead , item?.isRead != true );

        // A null or empty contentShow both fall back to content. For example, a body of "<p>Hi</p>
        // " is shown as "Hi".
        val content = if( item?.contentShow.isNullOrEmpty() ) item?.content else item?.contentShow;
        // strip HTML tags from the message body
        helper.setText( R.id.content , content?.replace(Regex("<[^>]+>"), "")?.trim() );

        val textView = helper.getView<TextView>( R.id.content );
        val customData = item?.customData;
        if( customData != null
            && customData.startsWith( "http" , true ) )
        {
            helper.setGone( com.nx.isuzu.R.id.custom_data , true );
            textView?.maxLines = 2;
            BucketHelper.transform( customData ){
                GlideUtils.loadImageViewHolderAndErr( it ,
                    helper.getView< ImageView >( com.nx.isuzu.R.id.custom_data ) ,
                    com.nx.isuzu.R.drawable.image_general ,
                    com.nx.isuzu.R.drawable.image_general )
            }
        }else{
            helper.setGone( com.nx.isuzu.R.id.custom_data , false );
            textView?.maxLines = 2;
        }
    }

    private var mOnItemDeleteListener : OnItemDeleteListener? = null;

    fun setOnItemDeleteListener( listener : OnItemDeleteListener ){
        mOnItemDeleteListener = listener;
    }

    interface OnItemDeleteListener{
        fun onDeleteClick( view : View , position : Int );
    }
}
