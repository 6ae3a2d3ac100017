/*
 * Renders each selectable car as a card and highlights the one whose VIN matches a single stored
 * selection. convert runs for each row and picks the card background and badge by a trimmed,
 * case-insensitive VIN match. It then fills the image, name, VIN, real-name badge and licence
 * plate. The plate is styled as an EV gradient, a blue plate or a placeholder, depending on the
 * car's fields. updateSelectedVin replaces the stored VIN and redraws every row, which is how the
 * activity moves the highlight.
 */
package com.nx.isuzu.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import java.util.Locale

internal class VehicleSelectionAdapter(
    data: MutableList<CarModelPageData>,
    selectedVin: String?
) : BaseQuickAdapter<CarModelPageData, BaseViewHolder>(R.layout.item_vehicle_selection, data) {
    /**
     * Stored trimmed, so the comparison in convert ignores surrounding spaces on the stored side.
     */
    private var currentSelectedVin = selectedVin?.trim()

    fun updateSelectedVin(vin: String?) {
        currentSelectedVin = vin?.trim()
        // Rebinds every row because both the old and the new selected rows need redrawing, and
        // their positions are not tracked.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: CarModelPageData) {
        // Trimmed and case-insensitive: a stored "LSV123" matches an item VIN of " lsv123 ". Two
        // nulls would also match, but the activity only passes cars with non-empty VINs.
        val selected = currentSelectedVin.equals(item.vin?.trim(), ignoreCase = true)
        updateItemSpacing(helper)
        helper.getView<View>(R.id.card_container).setBackgroundResource(
            if (selected) R.drawable.bg_car_manager_card_selected else R.drawable.bg_car_manager_card
        )
        helper.getView<ImageView>(R.id.selection_badge).setImageResource(
            if (selected) R.mipmap.service_station_checked else R.mipmap.service_station_uncheck
        )
        // When the series name maps to the generic placeholder image, a fixed vehicle image is
        // shown instead.
        val imageResId = CarAutoHelper.carImageFrom(item.seriesName)
        (helper.getView<View>(R.id.vehicle_image) as ImageView).setImageResource(
            if (imageResId == R.mipmap.car_place_hold) R.mipmap.new_d_max_car else imageResId
        )
        helper.getView<TextView>(R.id.vehicle_name).text = vehicleName(item)
        helper.getView<TextView>(R.id.vehicle_vin).text = item.vin?.trim().orEmpty()
        bindRealNameBadge(helper, item)
        bindLicensePlate(helper, item)
    }

    private fun bindRealNameBadge(helper: BaseViewHolder, item: CarModelPageData) {
        // Only a status of exactly 1 shows the badge; null or any other value hides it with GONE,
        // so it takes no space.
        helper.getView<TextView>(R.id.real_name_badge).visibility = if (item.realNameStatus == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun bindLicensePlate(helper: BaseViewHolder, item: CarModelPageData) {
        val textView = helper.getView<TextView>(R.id.vehicle_license_plate)
        val rawLicensePlate = item.licensePlate?.trim()
        // Styling is decided from the raw plate field, while the text comes from buildPlateText,
        // which also receives the VIN; a car without a plate gets placeholder colours whatever
        // text that returns.
        val hasLicensePlate = !rawLicensePlate.isNullOrEmpty()
        val plateText = buildPlateText(item)
        textView.text = plateText
        if (hasLicensePlate) {
            applySolidPlateStyle(textView, item)
        } else {
            textView.setTextColor(COLOR_PLACEHOLDER_TEXT)
            textView.background = roundedRect(textView.context, COLOR_PLACEHOLDER_BG, 4f)
        }
    }

    private fun applySolidPlateStyle(textView: TextView, item: CarModelPageData) {
        val context = textView.context
        // Trimmed and upper-cased, so " ev-x" becomes "EV-X" and counts as EV; failing that, "EV"
        // anywhere in the upper-cased series or model name also counts.
        val energyType = item.energyType?.trim()?.uppercase(Locale.getDefault())
        val signal = listOf(
            item.seriesName.orEmpty(),
            item.modelName.orEmpty()
        ).joinToString(" ").uppercase(Locale.getDefault())
        val isEvPlate = energyType?.startsWith("EV") == true || signal.contains("EV")
        if (isEvPlate) {
            textView.setTextColor(Color.parseColor("#1F4725"))
            // EV plates use a white-to-green, top-to-bottom gradient with a 4 dp corner; other
            // plates are a solid blue rounded rectangle with white text.
            textView.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.WHITE, COLOR_PLATE_GREEN_END)
            ).apply {
                cornerRadius = context.dp(4f)
            }
        } else {
            textView.setTextColor(Color.WHITE)
            textView.background = roundedRect(context, COLOR_PLATE_BLUE, 4f)
        }
    }

    private fun buildPlateText(item: CarModelPageData): String {
        val licensePlate = ISuZuUtils.getLicensePlate(item.licensePlate, item.vin)
            ?.trim()
            .orEmpty()
        // Null, empty or whitespace-only results all show "--", since the value is trimmed before
        // ifEmpty.
        return licensePlate.ifEmpty { "--" }
    }

    private fun vehicleName(item: CarModelPageData): String {
        // Falls back from model name to series name to a fixed label, each trimmed, so a
        // whitespace-only model name counts as missing.
        return item.modelName?.trim().orEmpty().ifEmpty {
            item.seriesName?.trim().orEmpty().ifEmpty { "我的车辆" }
        }
    }

    private fun updateItemSpacing(helper: BaseViewHolder) {
        // Reuses the row's existing margin params when it has them, otherwise creates full-width,
        // wrap-content ones. Only the row at layout position 0 gets a top margin, so cards below
        // it are spaced by the 14 dp bottom margin alone.
        helper.itemView.layoutParams = ((helper.itemView.layoutParams as? ViewGroup.MarginLayoutParams)
            ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).apply {
            leftMargin = dp(18f)
            topMargin = if (helper.layoutPosition == 0) dp(18f) else 0
            rightMargin = dp(18f)
            bottomMargin = dp(14f)
        }
    }

    private fun roundedRect(context: Context, color: Int, radiusDp: Float): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = context.dp(radiusDp)
        }
    }

    /**
     * Float version used for corner radii; no rounding.
     */
    private fun Context.dp(value: Float): Float {
        return value * resources.displayMetrics.density
    }

    /**
     * Int version used for margins; toInt truncates, so 18 dp at density 2.75 gives 49.5 and
     * becomes 49 px.
     */
    private fun dp(value: Float): Int {
        return (value * mContext.resources.displayMetrics.density).toInt()
    }

    companion object {
        /**
         * Packed ARGB colour ints, in the form setTextColor and setColor accept.
         */
        private const val COLOR_PLATE_BLUE = -16746753
        private const val COLOR_PLATE_GREEN_END = -13377712
        private const val COLOR_PLACEHOLDER_BG = 338702899
        private const val COLOR_PLACEHOLDER_TEXT = -8613452
        private const val COLOR_REAL_NAME_TEXT = -16752897
    }
}
