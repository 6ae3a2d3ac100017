/*
 * Binds one CarModelPageData row into a vehicle card. convert runs seven bind steps, one per area
 * of the card: main content, the top real-name status, the license plate, the status strip, the
 * authorization strip, the authorization chip and the click targets. Each step reads only the
 * item's type, status, realNameStatus and text fields. It sets both the shown and the hidden state
 * of its views, so a recycled holder never keeps the look of an earlier row. The same small
 * predicates decide both what a view looks like and whether bindClickTargets registers a click on
 * it, so the two stay in step.
 */
package com.nx.isuzu.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import java.util.Locale

/**
 * layoutResId must inflate a layout that holds every view id the bind steps look up.
 */
class CarManagerActivityAdapter(layoutResId: Int, data: MutableList<CarModelPageData>?) :
    BaseQuickAdapter<CarModelPageData, BaseViewHolder>(layoutResId, data) {

    /**
     * Null holders or items are skipped without touching the views. The bind steps are independent
     * of each other, so they can run in any order.
     */
    override fun convert(helper: BaseViewHolder?, item: CarModelPageData?) {
        if (helper == null || item == null) return

        bindMainContent(helper, item)
        bindTopStatus(helper, item)
        bindLicensePlate(helper, item)
        bindStatusStrip(helper, item)
        bindAuthorizationStrip(helper, item)
        bindAuthorizationChip(helper, item)
        bindClickTargets(helper, item)
    }

    /**
     * isDefault is a string, so only the exact text "true" selects the card; "TRUE" or null leave
     * it unselected.
     */
    private fun bindMainContent(helper: BaseViewHolder, item: CarModelPageData) {
        val defaultSelected = item.isDefault == "true"
        helper.getView<View>(R.id.vehicle_card).setBackgroundResource(
            if (defaultSelected) R.drawable.bg_car_manager_card_selected else R.drawable.bg_car_manager_card
        )

        // For APPEAL rows the badge appears only once status is SUCCEED; every other type always
        // shows it, checked or unchecked.
        helper.getView<View>(R.id.default_car_badge).visibility =
            if (shouldShowDefaultBadge(item)) View.VISIBLE else View.GONE
        helper.setImageResource(
            R.id.default_car_badge,
            if (defaultSelected) R.mipmap.default_car_checked else R.mipmap.default_car_uncheck
        )

        helper.setImageResource(R.id.vehicle_car_icon, CarAutoHelper.carImageFrom(item.seriesName))
        helper.setText(R.id.vehicle_model_name, displayText(item.modelName))
        helper.setText(R.id.vehicle_vin, displayText(item.vin))
    }

    /**
     * Picks one of three states. An OWNER with realNameStatus 1 gets a static label. A
     * non-AUTHORIZED row with status 0 or -1 gets a tappable prompt. Anything else hides the view,
     * for example an AUTHORIZED row or an APPEAL row with status 1.
     */
    private fun bindTopStatus(helper: BaseViewHolder, item: CarModelPageData) {
        val realNameAction = helper.getView<LinearLayout>(R.id.action_real_name)
        val realNameText = helper.getView<TextView>(R.id.top_status_text)
        val realNameArrow = helper.getView<ImageView>(R.id.top_status_arrow)
        val context = helper.itemView.context
        val horizontalPadding = dp(context, 8f).toInt()

        when {
            item.realNameStatus == 1 && item.type == "OWNER" -> {
                realNameAction.visibility = View.VISIBLE
                // Clickability is cleared here because a recycled holder may still carry the
                // clickable state from a row that showed the prompt.
                realNameAction.isClickable = false
                realNameAction.isFocusable = false
                // Padding is set per state: the label has no arrow, so it gets end padding, while
                // the prompt leaves the end to the arrow image.
                realNameAction.setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0)
                realNameText.text = "已实名"
                realNameText.setTextColor(COLOR_REAL_NAME_VERIFIED)
                realNameArrow.visibility = View.GONE
                realNameAction.background = roundedRect(
                    helper.itemView.context,
                    Color.parseColor("#F6F7F8"),
                    4f
                )
            }

            shouldShowRealNameAction(item) -> {
                realNameAction.visibility = View.VISIBLE
                realNameAction.isClickable = true
                realNameAction.isFocusable = true
                realNameAction.setPaddingRelative(horizontalPadding, 0, 0, 0)
                realNameText.text = "去实名"
                realNameText.setTextColor(COLOR_REAL_NAME_PENDING)
                realNameArrow.visibility = View.VISIBLE
                realNameAction.background = roundedRect(
                    helper.itemView.context,
                    Color.argb(26, 255, 121, 43),
                    4f
                )
            }

            else -> {
                realNameAction.visibility = View.GONE
            }
        }
    }

    /**
     * The separate arrow view stays gone. When a placeholder is shown, the arrow is drawn instead
     * as the TextView's end compound drawable, so it sits inside the pill background.
     */
    private fun bindLicensePlate(helper: BaseViewHolder, item: CarModelPageData) {
        val value = helper.getView<TextView>(R.id.vehicle_license_plate)
        val arrow = helper.getView<ImageView>(R.id.vehicle_license_plate_arrow)
        val row = helper.getView<LinearLayout>(R.id.license_plate_row)
        val editable = canEditLicensePlate(item)
        // Whitespace-only plates count as missing. This check uses the same trim as
        // licensePlateText, so the placeholder text and its style agree.
        val hasPlate = !item.licensePlate?.trim().isNullOrEmpty()
        val showPlaceholderArrow = editable && !hasPlate
        val horizontalPadding = dp(value.context, 8f).toInt()
        val verticalPadding = dp(value.context, 4f).toInt()
        value.text = licensePlateText(item)
        arrow.visibility = View.GONE
        value.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (showPlaceholderArrow) R.mipmap.arrow_right_gray_icon else 0,
            0
        )
        value.compoundDrawablePadding = 0
        // With the arrow drawable, end padding drops to 0 so the arrow reaches the pill's edge.
        // For example, at density 3.0 the other sides are 24px horizontally and 12px vertically.
        value.setPadding(
            horizontalPadding,
            verticalPadding,
            if (showPlaceholderArrow) 0 else horizontalPadding,
            verticalPadding
        )
        row.isClickable = editable
        row.isFocusable = editable
        applyPlateStyle(value, item, hasPlate)
    }

    /**
     * statusStripConfig returns null when no strip applies. The same call in bindClickTargets
     * decides whether taps on the strip are registered.
     */
    private fun bindStatusStrip(helper: BaseViewHolder, item: CarModelPageData) {
        val strip = helper.getView<LinearLayout>(R.id.vehicle_status_strip)
        val text = helper.getView<TextView>(R.id.vehicle_status_text)
        val arrow = helper.getView<ImageView>(R.id.vehicle_status_arrow)
        val config = statusStripConfig(item)

        if (config == null) {
            strip.visibility = View.GONE
            return
        }

        strip.visibility = View.VISIBLE
        text.text = config.text
        text.setTextColor(config.textColor)
        arrow.setImageResource(config.arrowResId)
        strip.background = bottomStripBackground(helper.itemView.context, config.backgroundColor)
    }

    /**
     * For AUTHORIZED rows this strip and the status strip never show together. This one needs
     * realNameStatus other than -1, while a non-APPEAL row gets a status strip only at -1.
     */
    private fun bindAuthorizationStrip(helper: BaseViewHolder, item: CarModelPageData) {
        val strip = helper.getView<View>(R.id.vehicle_authorization_strip)
        val text = helper.getView<TextView>(R.id.vehicle_authorization_text)

        if (item.type != "AUTHORIZED" || item.realNameStatus == -1) {
            strip.visibility = View.GONE
            return
        }

        strip.visibility = View.VISIBLE
        strip.background = bottomStripBackground(helper.itemView.context, COLOR_AUTH_STRIP_BG)
        text.text = authorizationSpannable(item)
    }

    /**
     * Shown only for OWNER rows whose item BluetoothFeatureHelper reports as Bluetooth capable.
     * bindClickTargets repeats this exact test.
     */
    private fun bindAuthorizationChip(helper: BaseViewHolder, item: CarModelPageData) {
        val chip = helper.getView<LinearLayout>(R.id.action_authorization)
        if (item.type != "OWNER" || !BluetoothFeatureHelper.hasBluetoothCapability(item)) {
            chip.visibility = View.GONE
            return
        }

        chip.visibility = View.VISIBLE
        // A 99dp radius is larger than half of any normal chip height, so the corners round fully
        // into a pill.
        chip.background = roundedRect(helper.itemView.context, COLOR_AUTH_CHIP_BG, 99f)
    }

    /**
     * Click ids are registered only for views that are shown and actionable in their current
     * state. The default badge is always registered, even when shouldShowDefaultBadge hides it.
     */
    private fun bindClickTargets(helper: BaseViewHolder, item: CarModelPageData) {
        helper.addOnClickListener(R.id.default_car_badge)
        if (canEditLicensePlate(item)) {
            helper.addOnClickListener(R.id.license_plate_row)
        }
        if (shouldShowRealNameAction(item)) {
            helper.addOnClickListener(R.id.action_real_name)
        }
        if (item.type == "OWNER" && BluetoothFeatureHelper.hasBluetoothCapability(item)) {
            helper.addOnClickListener(R.id.action_authorization)
        }
        if (statusStripConfig(item) != null) {
            helper.addOnClickListener(R.id.vehicle_status_strip)
        }
    }

    /**
     * A missing plate always gets the grey placeholder look, whatever the vehicle's energy type.
     */
    private fun applyPlateStyle(textView: TextView, item: CarModelPageData, hasPlate: Boolean) {
        val context = textView.context
        if (!hasPlate) {
            textView.setTextColor(COLOR_PLACEHOLDER_TEXT)
            textView.background = roundedRect(context, COLOR_PLACEHOLDER_BG, 4f)
            return
        }

        when (plateStyle(item)) {
            PlateStyle.YELLOW -> {
                textView.setTextColor(Color.WHITE)
                textView.background = roundedRect(context, COLOR_PLATE_YELLOW, 4f)
            }

            PlateStyle.GREEN -> {
                textView.setTextColor(Color.parseColor("#1F4725"))
                // The green plate is a vertical gradient from white at the top to the green end
                // color at the bottom, with the same 4dp corners as the other plates.
                textView.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(Color.WHITE, COLOR_PLATE_GREEN_END)
                ).apply {
                    cornerRadius = dp(context, 4f)
                }
            }

            PlateStyle.BLUE -> {
                textView.setTextColor(Color.WHITE)
                textView.background = roundedRect(context, COLOR_PLATE_BLUE, 4f)
            }
        }
    }

    /**
     * APPEAL rows are checked first. FAILED shows errorMsg in red, DOING shows a pending message,
     * and SUCCEED shows a success message only if realNameStatus is 1. Any other case falls
     * through to the real-name check, so an APPEAL SUCCEED row with status -1 gets the red
     * exception strip.
     */
    private fun statusStripConfig(item: CarModelPageData): StatusStripConfig? {
        if (item.type == "APPEAL") {
            when (item.status) {
                "FAILED" -> {
                    return StatusStripConfig(
                        text = displayText(item.errorMsg),
                        textColor = COLOR_REAL_NAME_EXCEPTION,
                        backgroundColor = Color.argb(26, 226, 71, 71),
                        arrowResId = R.mipmap.arrow_right_red_icon
                    )
                }

                "DOING" -> {
                    return StatusStripConfig(
                        text = "车主申诉审核中，请耐心等待",
                        textColor = COLOR_REAL_NAME_VERIFIED,
                        backgroundColor = Color.argb(26, 0, 94, 255),
                        arrowResId = R.mipmap.arrow_right_blue_icon
                    )
                }

                "SUCCEED" -> {
                    if (item.realNameStatus == 1) {
                        return StatusStripConfig(
                            text = "恭喜您，您的车辆申诉成功！",
                            textColor = COLOR_REAL_NAME_VERIFIED,
                            backgroundColor = Color.argb(26, 0, 94, 255),
                            arrowResId = R.mipmap.arrow_right_blue_icon
                        )
                    }
                }
            }
        }

        // Outside the appeal cases, a strip appears only for realNameStatus -1; 0, 1 and null all
        // give null.
        if (item.realNameStatus != -1) return null
        return StatusStripConfig(
            text = "实名异常，请重试",
            textColor = COLOR_REAL_NAME_EXCEPTION,
            backgroundColor = Color.argb(26, 226, 71, 71),
            arrowResId = R.mipmap.arrow_right_red_icon
        )
    }

    /**
     * Builds the owner name, one space, and then the date range. The owner span covers [0,
     * ownerLen) and the date span covers [ownerLen+1, end), leaving the space uncolored. For the
     * owner "--", the spans are 0..2 and 3..end.
     */
    private fun authorizationSpannable(item: CarModelPageData): CharSequence {
        val ownerText = ownerText(item.ownerName)
        val dateText = "授权使用：${authorizationDate(item.time)} - ${authorizationDate(item.expiryTime)}"
        val result = SpannableStringBuilder("$ownerText $dateText")
        result.setSpan(
            ForegroundColorSpan(COLOR_OWNER_TEXT),
            0,
            ownerText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        result.setSpan(
            ForegroundColorSpan(COLOR_AUTH_STRIP_TEXT),
            ownerText.length + 1,
            result.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return result
    }

    private fun ownerText(ownerName: String?): String {
        val text = ownerName?.trim().orEmpty()
        return if (text.isEmpty()) "--" else text
    }

    /**
     * Blank values become "--" without calling DateUtil. Other values are passed as timestamp text
     * with the yyyy.MM.dd pattern.
     */
    private fun authorizationDate(value: String?): String {
        val text = value?.trim().orEmpty()
        if (text.isEmpty()) return "--"
        return DateUtil.timeStampToDate(text, "yyyy.MM.dd")
    }

    /**
     * An empty plate shows an invitation to fill it in when the row is editable, and "--" for
     * AUTHORIZED rows.
     */
    private fun licensePlateText(item: CarModelPageData): String {
        val text = item.licensePlate?.trim().orEmpty()
        return when {
            text.isNotEmpty() -> text
            canEditLicensePlate(item) -> "填写车牌号"
            else -> "--"
        }
    }

    private fun canEditLicensePlate(item: CarModelPageData): Boolean {
        return item.type != "AUTHORIZED"
    }

    /**
     * energyType must start with EV. seriesName and modelName only need to contain EV anywhere
     * after upper-casing, so a model name "d-max ev" becomes "D-MAX EV" and is styled green.
     */
    private fun plateStyle(item: CarModelPageData): PlateStyle {
        val energyType = item.energyType?.trim()?.uppercase(Locale.getDefault())
        if (energyType != null && energyType.startsWith("EV")) {
            return PlateStyle.GREEN
        }
        val seriesName = item.seriesName?.trim()?.uppercase(Locale.getDefault()).orEmpty()
        val modelName = item.modelName?.trim()?.uppercase(Locale.getDefault()).orEmpty()
        if (seriesName.contains("EV") || modelName.contains("EV")) {
            return PlateStyle.GREEN
        }
        return PlateStyle.BLUE
    }

    /**
     * Both 0 and -1 call for real-name action. A null status fails both comparisons and returns
     * false.
     */
    private fun needsRealName(realNameStatus: Int?): Boolean {
        return realNameStatus == 0 || realNameStatus == -1
    }

    private fun shouldShowDefaultBadge(item: CarModelPageData): Boolean {
        return item.type != "APPEAL" || item.status == "SUCCEED"
    }

    private fun shouldShowRealNameAction(item: CarModelPageData): Boolean {
        return item.type != "AUTHORIZED" && needsRealName(item.realNameStatus)
    }

    private fun displayText(value: String?): String {
        val text = value?.trim().orEmpty()
        return if (text.isEmpty()) "--" else text
    }

    private fun roundedRect(context: android.content.Context, color: Int, radiusDp: Float): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = dp(context, radiusDp)
        }
    }

    /**
     * cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left. So
     * only the bottom corners are rounded by 12dp, fitting a strip that sits at the card's bottom
     * edge.
     */
    private fun bottomStripBackground(context: android.content.Context, color: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadii = floatArrayOf(
                0f, 0f,
                0f, 0f,
                dp(context, 12f), dp(context, 12f),
                dp(context, 12f), dp(context, 12f)
            )
        }
    }

    /**
     * Converts dp to pixels using the display density; 4dp at density 2.75 gives 11px. Callers
     * that call toInt truncate the fraction.
     */
    private fun dp(context: android.content.Context, value: Float): Float {
        return value * context.resources.displayMetrics.density
    }

    private enum class PlateStyle {
        BLUE,
        GREEN,
        YELLOW
    }

    /**
     * Holds everything bindStatusStrip applies, so one place, statusStripConfig, decides the
     * strip's content and whether it is tappable.
     */
    private data class StatusStripConfig(
        val text: String,
        val textColor: Int,
        val backgroundColor: Int,
        val arrowResId: Int
    )

    companion object {
        /**
         * Values with the top bit set exceed Int.MAX_VALUE as Kotlin literals and need toInt.
         * Colors whose alpha is below 0x80, such as 0x14303233, fit in an Int without it.
         */
        private const val COLOR_AUTH_CHIP_BG = 0xFFF6F7F8.toInt()
        private const val COLOR_AUTH_CHIP_TEXT = 0xBF000000.toInt()
        private const val COLOR_AUTH_STRIP_BG = 0x14303233
        private const val COLOR_AUTH_STRIP_TEXT = 0x80000000.toInt()
        private const val COLOR_OWNER_TEXT = 0xFF7586A6.toInt()
        private const val COLOR_PLATE_BLUE = 0xFF0076FF.toInt()
        private const val COLOR_PLATE_GREEN_END = 0xFF33DF50.toInt()
        private const val COLOR_PLATE_YELLOW = 0xFFFF8900.toInt()
        private const val COLOR_PLACEHOLDER_BG = 0x14303233
        private const val COLOR_PLACEHOLDER_TEXT = 0xFF7C91B4.toInt()
        private const val COLOR_REAL_NAME_PENDING = 0xFFFF792B.toInt()
        private const val COLOR_REAL_NAME_VERIFIED = 0xFF005EFF.toInt()
        private const val COLOR_REAL_NAME_EXCEPTION = 0xFFE24747.toInt()
    }
}
