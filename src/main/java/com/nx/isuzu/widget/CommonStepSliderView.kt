/*
 * A horizontal stepper that maps the integer range [minValue, maxValue] onto SeekBar progress [0,
 * maxValue - minValue], with minus and plus buttons on either side. Drags, button clicks and
 * setValue all go through updateValue, which clamps the value, stores it, moves the SeekBar and
 * may fire onValueChanged. A flag stops the SeekBar listener from running again while updateValue
 * moves the bar. configure sets the range before the value, because clamping reads the range. The
 * track drawable is picked from a TrackStyle and TrackMode pair, with fallbacks when no drawable
 * can be found.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.content.res.AppCompatResources
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.nx.isuzu.R

/**
 * 通用阶梯调节器。
 *
 * 使用 SeekBar 的整数进度承载步长为 1 的离散值，两侧的加减按钮每次调节 1。
 */
class CommonStepSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * 轨道配色，每种配色提供两套切图：
     * 1. [TrackMode.WITH_BACKGROUND] 使用的完整轨道资源；
     * 2. [TrackMode.ACTIVE_ONLY] 使用的仅激活部分资源。
     */
    enum class TrackStyle(
        private val drawableRes: Int,
        private val activeOnlyDrawableRes: Int
    ) {
        ORANGE(
            drawableRes = R.drawable.bg_common_step_slider_track_orange,
            activeOnlyDrawableRes = R.drawable.bg_common_step_slider_track_orange_active
        ),
        BLUE(
            drawableRes = R.drawable.bg_fence_seekbar_progress,
            activeOnlyDrawableRes = R.drawable.bg_common_step_slider_track_blue_active
        ),
        GRADIENT(
            drawableRes = R.drawable.bg_common_step_slider_track_gradient,
            activeOnlyDrawableRes = R.drawable.bg_common_step_slider_track_gradient_active
        ),
        CUSTOM(
            drawableRes = 0,
            activeOnlyDrawableRes = 0
        );

        fun resolveDrawable(context: Context, trackMode: TrackMode): Drawable? {
            val drawableRes = when (trackMode) {
                TrackMode.WITH_BACKGROUND -> drawableRes
                TrackMode.ACTIVE_ONLY -> activeOnlyDrawableRes
                // BACKGROUND_IMAGE 模式下不解析内置轨道资源。
                TrackMode.BACKGROUND_IMAGE -> 0
            }
            // A resource id of 0 means no drawable, so null is returned and setTrackStyle falls
            // back to BLUE. CUSTOM always ends up here.
            return if (drawableRes == 0) null else AppCompatResources.getDrawable(context, drawableRes)
        }
    }

    /**
     * 轨道显示模式。
     *
     * - [WITH_BACKGROUND]：使用配色的完整轨道资源；
     * - [ACTIVE_ONLY]：使用配色的仅激活部分资源；
     * - [BACKGROUND_IMAGE]：使用自定义 Drawable，未提供时使用内置的整张背景图。
     */
    enum class TrackMode {
        WITH_BACKGROUND,
        ACTIVE_ONLY,
        BACKGROUND_IMAGE
    }

    private val minusView: ImageView
    private val plusView: ImageView
    private val seekBar: SeekBar

    /** 当前业务值，更新时会被限制在 [minValue, maxValue] 范围内。 */
    private var currentValue = 0
    private var minValue = 0
    private var maxValue = 0
    private var showsStepButtons = true
    private var internalProgressChange = false

    /**
     * Receives the clamped value. It runs whenever notify is true, even if the value did not
     * change.
     */
    var onValueChanged: ((Int, Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isBaselineAligned = false
        // The layout is attached to this view. It must contain the three ids looked up below.
        LayoutInflater.from(context).inflate(R.layout.view_common_step_slider, this, true)

        minusView = findViewById(R.id.minus_action)
        plusView = findViewById(R.id.plus_action)
        seekBar = findViewById(R.id.slider_seek_bar)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // This is true only while updateValue sets progress itself. Without it, that
                // update would run updateValue a second time.
                if (internalProgressChange) {
                    return
                }
                // SeekBar 的 progress 只从 0 开始，因此这里要加回 minValue 还原为业务值。
                updateValue(progress + minValue, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
        })

        minusView.setOnClickListener {
            if (currentValue <= minValue) return@setOnClickListener
            // Both buttons stop at the bounds, so a click at the limit sends no callback.
            setValue(currentValue - 1, true)
        }

        plusView.setOnClickListener {
            if (currentValue >= maxValue) return@setOnClickListener
            setValue(currentValue + 1, true)
        }

        updateStepButtonsVisibility()
        // This gives a default track before configure is called. Until then min and max are both
        // 0, so every value clamps to 0.
        setTrackStyle(TrackStyle.BLUE, TrackMode.WITH_BACKGROUND)
    }

    /**
     * 配置滑块范围、初始值、轨道样式与按钮可见性。
     */
    fun configure(
        minValue: Int,
        maxValue: Int,
        value: Int,
        trackStyle: TrackStyle = TrackStyle.BLUE,
        trackMode: TrackMode = TrackMode.WITH_BACKGROUND,
        showsStepButtons: Boolean = true,
        customTrackDrawable: Drawable? = null
    ) {
        this.minValue = minValue
        // An inverted range collapses to one value. For example, min 5 and max 3 give max 5, so
        // seekBar.max is 0.
        this.maxValue = maxValue.coerceAtLeast(minValue)
        // SeekBar 的 progress 范围为 [0, max]，这里把业务最大值映射成相对最小值的长度。
        seekBar.max = this.maxValue - this.minValue
        setStepButtonsVisible(showsStepButtons)
        setTrackStyle(trackStyle, trackMode, customTrackDrawable)
        // configure never fires onValueChanged.
        setValue(value, notify = false)
    }

    /**
     * 单独切换轨道风格。
     * [customTrackDrawable] 仅在 [TrackMode.BACKGROUND_IMAGE] 或 [TrackStyle.CUSTOM] 下使用；
     * 解析不到轨道时回退到 [TrackStyle.BLUE]。
     */
    fun setTrackStyle(
        trackStyle: TrackStyle,
        trackMode: TrackMode = TrackMode.WITH_BACKGROUND,
        customTrackDrawable: Drawable? = null
    ) {
        // In BACKGROUND_IMAGE mode trackStyle is ignored. Otherwise CUSTOM uses the supplied
        // drawable, and a null result falls back to BLUE in the same mode.
        val resolvedDrawable = when (trackMode) {
            TrackMode.BACKGROUND_IMAGE ->
                customTrackDrawable ?: AppCompatResources.getDrawable(context, R.drawable.bg_common_step_slider_track_image)

            else ->
                when (trackStyle) {
                    TrackStyle.CUSTOM -> customTrackDrawable
                    else -> trackStyle.resolveDrawable(context, trackMode)
                } ?: TrackStyle.BLUE.resolveDrawable(context, trackMode)
        }
        // mutate() gives this SeekBar its own drawable state, so tint or level changes do not leak
        // into other views that share the resource.
        seekBar.progressDrawable = resolvedDrawable?.mutate()
    }

    /** 供外部直接设置当前值。 */
    fun setValue(value: Int, notify: Boolean) {
        updateValue(value, notify)
    }

    fun getValue(): Int = currentValue

    fun setStepButtonsVisible(visible: Boolean) {
        showsStepButtons = visible
        updateStepButtonsVisibility()
    }

    private fun updateValue(value: Int, notify: Boolean) {
        // For example, with min 10 and max 20, a value of 25 becomes 20 and the progress becomes
        // 10. With min 10, a drag to progress 3 becomes 13.
        val nextValue = value.coerceIn(minValue, maxValue)
        // SeekBar.progress 是从 0 开始，因此要把业务值换算成“相对最小值”的进度位置。
        val nextProgress = nextValue - minValue
        currentValue = nextValue
        // Progress is written only when it differs. The flag is set around the write because
        // onProgressChanged fires synchronously inside the setter.
        if (seekBar.progress != nextProgress) {
            internalProgressChange = true
            seekBar.progress = nextProgress
            internalProgressChange = false
        }
        if (notify) {
            onValueChanged?.invoke(currentValue, true)
        }
    }

    /**
     * GONE removes the buttons from layout, so the SeekBar can use their space.
     */
    private fun updateStepButtonsVisibility() {
        val visibility = if (showsStepButtons) VISIBLE else GONE
        minusView.visibility = visibility
        plusView.visibility = visibility
    }
}
