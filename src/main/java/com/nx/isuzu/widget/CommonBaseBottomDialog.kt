/*
 * Shows a bottom-anchored, full-width dialog with a white, top-rounded panel holding a title, an
 * optional subtitle, a swappable content area and a button bar. Each setter first records its
 * value in a pending field and only touches a view once onCreate has looked the views up. onCreate
 * then applies every pending value, so callers may configure the dialog before or after it is
 * first shown.
 */
package com.nx.isuzu.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.nx.isuzu.R

open class CommonBaseBottomDialog @JvmOverloads constructor(
    context: Context,
    titleText: CharSequence? = "",
    contentView: View? = null,
    buttonCount: Int = 1
) : Dialog(context) {

    /**
     * Pending values outlive view creation; onCreate reads them, and later setter calls overwrite
     * them.
     */
    private var pendingTitle: CharSequence? = titleText
    private var pendingContentView: View? = contentView
    private var pendingButtonCount: Int = buttonCount
    private var pendingTitleGravity: Int = Gravity.CENTER

    private var pendingTitleTextSizeSp: Float = 16f
    private var pendingSubtitle: CharSequence? = null

    private lateinit var titleTextView: TextView
    private lateinit var subtitleTextView: TextView
    /**
     * Read access before onCreate throws UninitializedPropertyAccessException, because the field
     * is lateinit and only set there.
     */
    lateinit var contentContainer: FrameLayout
        private set
    lateinit var bottomButtonBarView: CommonBottomButtonBarView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets only the rounded root drawable show, so the corners
        // are not boxed in by a default window frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_common_base_bottom)

        window?.apply {
            attributes = attributes?.apply {
                gravity = Gravity.BOTTOM
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.35f
            }
        }

        val rootContainer = findViewById<View>(R.id.root_container)
        titleTextView = findViewById(R.id.tv_title)
        subtitleTextView = findViewById(R.id.tv_subtitle)
        contentContainer = findViewById(R.id.content_container)
        bottomButtonBarView = findViewById(R.id.bottom_button_bar)

        // White background with rounded top corners only
        val rootBackground = GradientDrawable().apply {
            setColor(Color.WHITE)
            val radius = 12 * context.resources.displayMetrics.density
            // Radii come as x/y pairs for top-left, top-right, bottom-right, bottom-left; at
            // density 3.0 the top two corners get 36 px and the bottom two stay square.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        rootContainer.background = rootBackground

        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }

        setCanceledOnTouchOutside(true)
        super.setTitle(pendingTitle)
        titleTextView.text = pendingTitle ?: ""
        titleTextView.gravity = pendingTitleGravity
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pendingTitleTextSizeSp)
        subtitleTextView.text = pendingSubtitle ?: ""
        // A null or whitespace-only subtitle collapses the row to GONE, so it takes no vertical
        // space.
        subtitleTextView.visibility = if (pendingSubtitle.isNullOrBlank()) View.GONE else View.VISIBLE

        bottomButtonBarView.primaryButtonView.text = "确定"

        bottomButtonBarView.configure(
            pendingButtonCount,
            Color.WHITE,
            (16 * context.resources.displayMetrics.density).toInt()
        )

        attachContentView(pendingContentView)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        pendingTitle = title
        // Before onCreate the title is only stored, and onCreate applies it later; this guard
        // avoids touching the uninitialised lateinit view.
        if (this::titleTextView.isInitialized) {
            titleTextView.text = title ?: ""
        }
    }

    override fun setTitle(titleId: Int) {
        // Resolves the string and routes through the CharSequence overload, so the pending title
        // is updated as well.
        setTitle(context.getString(titleId))
    }

    fun setButtonCount(buttonCount: Int) {
        pendingButtonCount = buttonCount
        if (this::bottomButtonBarView.isInitialized) {
            bottomButtonBarView.buttonCount = buttonCount
        }
    }

    fun setDialogContentView(contentView: View?) {
        pendingContentView = contentView
        if (this::contentContainer.isInitialized) {
            attachContentView(contentView)
        }
    }

    fun setTitleGravity(gravity: Int) {
        pendingTitleGravity = gravity
        if (this::titleTextView.isInitialized) {
            titleTextView.gravity = gravity
        }
    }

    fun setTitleTextSizeSp(sizeSp: Float) {
        pendingTitleTextSizeSp = sizeSp
        if (this::titleTextView.isInitialized) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        }
    }

    fun setSubtitleText(subtitle: CharSequence?) {
        pendingSubtitle = subtitle
        if (this::subtitleTextView.isInitialized) {
            subtitleTextView.text = subtitle ?: ""
            subtitleTextView.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    private fun attachContentView(contentView: View?) {
        // Clears any earlier content first, so at most one content view is shown; passing null
        // leaves the area empty.
        contentContainer.removeAllViews()
        if (contentView == null) return

        val parent = contentView.parent as? ViewGroup
        // A View may have only one parent, and addView throws IllegalStateException otherwise, so
        // it is detached from its old parent first.
        parent?.removeView(contentView)

        // Layout params the caller already set are kept; otherwise the view fills the width and
        // wraps its height.
        val layoutParams: ViewGroup.LayoutParams = contentView.layoutParams
            ?: FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        contentContainer.addView(contentView, layoutParams)
    }
}
