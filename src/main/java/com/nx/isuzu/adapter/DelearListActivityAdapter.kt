/*
 * Binds dealer cards in a selectable list. Each card's background and badge follow the selected
 * dealer code, and the card shows a summary of distance and address plus a contact row of phone
 * and business hours. Each text part is trimmed and hidden when empty. Callers change the
 * highlight through updateSelectedDealerCode, which redraws every row.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.nx.isuzu.R
import com.nx.isuzu.model.DealerListPageData
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import java.util.Locale

class DelearListActivityAdapter(layoutResId: Int, data: List<DealerListPageData>?) : BaseQuickAdapter<DealerListPageData, BaseViewHolder>(layoutResId, data) {
    /**
     * Code of the highlighted dealer; null or blank highlights no row.
     */
    private var selectedDealerCode: String? = null

    fun updateSelectedDealerCode(code: String?) {
        // Even when the code is unchanged, every row is redrawn.
        if (selectedDealerCode == code) {
            notifyDataSetChanged()
            return
        }
        selectedDealerCode = code
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: DealerListPageData?) {
        val holder = helper ?: return
        val dealer = item ?: return
        // A blank selection never matches, so dealers whose own code is blank are never
        // highlighted.
        val isSelected = !selectedDealerCode.isNullOrBlank() && selectedDealerCode == dealer.code

        updateItemSpacing(holder)
        holder.getView<View>(R.id.card_container).setBackgroundResource(
                if (isSelected) R.drawable.bg_dealer_service_station_card_selected
                else R.drawable.bg_dealer_service_station_card
        )

        val name = dealer.name?.trim().orEmpty()
        holder.setText(R.id.dealer_name, name)

        val summaryText = buildSummary(dealer)
        val summaryView = holder.getView<TextView>(R.id.summary)
        summaryView.text = summaryText
        summaryView.visibility = if (summaryText.isNotEmpty()) View.VISIBLE else View.GONE

        bindContactRow(holder, dealer)

        holder.getView<ImageView>(R.id.selection_badge).setImageResource(
                if (isSelected) R.mipmap.service_station_checked else R.mipmap.service_station_uncheck
        )
    }

    private fun updateItemSpacing(helper: BaseViewHolder) {
        val itemView = helper.itemView
        // Falls back to new match-parent/wrap-content margin params when the current ones carry no
        // margins; all four margins are set on every bind so recycled views keep no old values.
        val params = itemView.layoutParams as? ViewGroup.MarginLayoutParams
                ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = dp(18f)
        // Only the first row gets a top gap; the space between cards comes from each card's bottom
        // margin.
        params.topMargin = if (helper.layoutPosition == 0) dp(18f) else 0
        params.rightMargin = dp(18f)
        params.bottomMargin = dp(14f)
        itemView.layoutParams = params
    }

    private fun bindContactRow(helper: BaseViewHolder, item: DealerListPageData) {
        val phone = item.servicePhone?.trim().orEmpty()
        val time = buildBusinessTime(item)
        val hasPhone = phone.isNotEmpty()
        val hasTime = time.isNotEmpty()

        val contactRow = helper.getView<View>(R.id.contact_row)
        val phoneGroup = helper.getView<View>(R.id.phone_group)
        val timeGroup = helper.getView<View>(R.id.time_group)

        contactRow.visibility = if (hasPhone || hasTime) View.VISIBLE else View.GONE
        phoneGroup.visibility = if (hasPhone) View.VISIBLE else View.GONE
        timeGroup.visibility = if (hasTime) View.VISIBLE else View.GONE

        helper.getView<TextView>(R.id.phone_text).text = phone
        helper.getView<TextView>(R.id.time_text).text = time

        // The cast requires time_group to sit in a LinearLayout; the 24dp gap before the hours
        // appears only when the phone is shown too.
        val timeLayoutParams = timeGroup.layoutParams as LinearLayout.LayoutParams
        timeLayoutParams.marginStart = if (hasPhone && hasTime) dp(24f) else 0
        timeGroup.layoutParams = timeLayoutParams
    }

    private fun buildSummary(item: DealerListPageData): String {
        val distance = formatDistance(item)
        val address = item.address?.trim().orEmpty()
        return when {
            // A distance of 1.53km plus an address gives "1.53km | address"; either part alone is
            // shown without the separator.
            distance.isNotEmpty() && address.isNotEmpty() -> "$distance | $address"
            distance.isNotEmpty() -> distance
            address.isNotEmpty() -> address
            else -> ""
        }
    }

    private fun buildBusinessTime(item: DealerListPageData): String {
        val openTime = item.openTime?.trim().orEmpty()
        val closeTime = item.closeTime?.trim().orEmpty()
        return when {
            // Open and close times are joined with " - ", or whichever one exists is shown alone.
            openTime.isNotEmpty() && closeTime.isNotEmpty() -> "$openTime - $closeTime"
            openTime.isNotEmpty() -> openTime
            closeTime.isNotEmpty() -> closeTime
            else -> ""
        }
    }

    private fun formatDistance(item: DealerListPageData): String {
        val dealerLatitude = item.latitude?.toDoubleOrNull() ?: return ""
        val dealerLongitude = item.longitude?.toDoubleOrNull() ?: return ""
        val currentLatitude = PrefUtils.get("currentLatitude", 0.0)
        val currentLongitude = PrefUtils.get("currentLongitude", 0.0)
        // Saved coordinates of exactly 0.0, 0.0 count as no location, so no distance is shown;
        // unparseable dealer coordinates also return an empty string.
        if (currentLatitude == 0.0 && currentLongitude == 0.0) {
            return ""
        }

        val distanceMeters = AMapUtils.calculateLineDistance(
                LatLng(currentLatitude, currentLongitude),
                LatLng(dealerLatitude, dealerLongitude)
        )
        // The straight-line distance is in meters; dividing by 1000 and formatting to two decimals
        // turns 1534.6 into "1.53km".
        return String.format(Locale.CHINA, "%.2fkm", distanceMeters / 1000)
    }

    private fun dp(value: Float): Int {
        // Converts dp to pixels by truncation, e.g. 18dp at density 2.75 gives 49.5, stored as 49.
        return (value * mContext.resources.displayMetrics.density).toInt()
    }
}
