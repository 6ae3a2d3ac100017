/*
 * Shows a bottom-sheet city picker that loads city names once per process, either from the
 * companion cache or over the network, and lists them grouped by the pinyin initial of each name.
 * It offers a live keyword filter, a side index that jumps to a letter, and a current-city row
 * that can be picked or refreshed. Each change goes through renderCityList: it filters and sorts
 * allCityEntities, rebuilds displayedRows and the letter map, rebuilds the index bar, runs any
 * pending relocate, and then sets the visibility of each view. buildDisplayRows must run before
 * renderIndexBar and applyPendingRelocate, because both read the rows and letters it produces.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.github.promeg.pinyinhelper.Pinyin
import com.nx.isuzu.R
import com.nx.isuzu.adapter.CommonCityListAdapter
import com.nx.isuzu.model.CityEntity
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.mlocationinfo.http.ApiService
import com.nx.kv.mlocationinfo.model.CityListModel
import com.nx.kv.mlocationinfo.model.CityListPageData
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi

import java.util.Locale

/**
 * 通用城市选择弹窗。
 *
 * 主要功能：
 * 1. 拉取城市列表并按关键字搜索。
 * 2. 按拼音首字母构建右侧索引并支持点击/拖动跳转。
 * 3. 展示当前定位城市，并支持“重新定位”。
 */
class CommonCityPickerDialog(
    context: Context,
    currentLocationCity: String,
    private val onCitySelected: (String) -> Unit,
) : CommonBaseBottomDialog(
    context = context,
    titleText = "请选择城市",
    buttonCount = 0,
) {

    /**
     * Inflated with no parent, so it gets no layout params here; applyDialogHeight sets them later
     * in init.
     */
    private val contentView: View = LayoutInflater.from(context).inflate(
        R.layout.dialog_common_city_picker_content,
        null,
        false,
    )

    private val searchInputView: CommonSearchInputView = contentView.findViewById(R.id.search_input_view)
    private val currentCityValueView: TextView = contentView.findViewById(R.id.current_city_value)
    private val relocateActionView: TextView = contentView.findViewById(R.id.relocate_action)
    private val emptyView: TextView = contentView.findViewById(R.id.empty_text)
    private val loadingView: View = contentView.findViewById(R.id.loading_view)
    private val cityRecyclerView: RecyclerView = contentView.findViewById(R.id.city_recycler_view)
    private val cityIndexTouchContainer: FrameLayout = contentView.findViewById(R.id.city_index_touch_container)
    private val cityIndexContainer: LinearLayout = contentView.findViewById(R.id.city_index_container)

    private val cityAdapter = CommonCityListAdapter { cityName ->
        pickCity(cityName)
    }

    private val allCityEntities = mutableListOf<CityEntity>()
    /**
     * The same list object is cleared and refilled on every render and is passed to the adapter
     * each time.
     */
    private val displayedRows = mutableListOf<CityListRow>()
    private val cityLayoutManager = LinearLayoutManager(context)

    private var indexLetters: List<String> = emptyList()
    /**
     * Maps a section letter to the index of the row that carries its header, which is the first
     * row of that section.
     */
    private var indexLetterToPosition: Map<String, Int> = emptyMap()
    private var activeIndexLetter: String? = null
    /**
     * Both sizes stay at 0 until renderIndexBar first runs; resolveIndexLetter needs them to turn
     * a touch position into a letter.
     */
    private var indexItemHeightPx: Int = 0
    private var indexItemSpacingPx: Int = 0
    /**
     * Set by the relocate action and cleared only once scrollToCity finds the city, so a name
     * missing from the rows stays pending through later renders.
     */
    private var pendingRelocateCity: String? = null

    // 内存级共享缓存，已有数据时不再请求城市列表。
    companion object {
        /**
         * Shared by every dialog instance in the process and written only on a successful load. An
         * empty result still counts as no data, so the next dialog will request the list again.
         */
        private var cachedCityEntities: List<CityEntity>? = null
    }

    init {
        setDialogContentView(contentView)
        setTitleTextSizeSp(16f)

        updateCurrentLocationCity(currentLocationCity)

        searchInputView.setPlaceholderText("请输入关键字")
        searchInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                // Each edit filters and sorts the full list again on the main thread.
                renderCityList(s?.toString().orEmpty())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        cityRecyclerView.layoutManager = cityLayoutManager
        cityRecyclerView.adapter = cityAdapter
        cityRecyclerView.setHasFixedSize(true)
        cityRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        cityRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Also fires for the scrolls made by scrollToLetter and scrollToCity, so the
                // highlight follows them.
                updateActiveIndexFromScroll()
            }
        })
        // Returns true for every event once letters exist and the container has a height, which
        // keeps the gesture here so MOVE events keep arriving while the finger drags.
        cityIndexTouchContainer.setOnTouchListener { _, event -> handleIndexTouch(event) }

        currentCityValueView.setOnClickListener {
            // A blank current city does nothing instead of selecting an empty name.
            val currentCity = currentCityValueView.text?.toString()?.trim().orEmpty()
            if (currentCity.isNotEmpty()) {
                pickCity(currentCity)
            }
        }
        relocateActionView.setOnClickListener {
            // 点击“重新定位”时，使用本地缓存的城市直接更新“当前城市”。
            val cachedCityName = (PrefUtils.get("currentCity", "") as String).trim()
            updateCurrentLocationCity(cachedCityName)
            // 标记待定位的目标城市，列表刷新后滚动到该城市。
            pendingRelocateCity = cachedCityName
            // 清空搜索框以还原全量城市列表。
            searchInputView.setText("")
        }
        // Posted so the hit rect is read after layout; before layout the view's bounds would all
        // be zero.
        contentView.post {
            expandTouchArea(
                target = relocateActionView,
                extraHorizontal = dp(12f),
                extraVertical = dp(8f),
            )
        }

        applyDialogHeight()

        // The cached list is copied into this instance's own list, so a later failed request that
        // clears allCityEntities leaves the cache intact.
        val citiesFromCache = cachedCityEntities
        if (!citiesFromCache.isNullOrEmpty()) {
            allCityEntities.clear()
            allCityEntities.addAll(citiesFromCache)
            renderCityList("")
        } else {
            requestCityList()
        }
    }

    /**
     * 更新“当前城市”展示文本。
     */
    fun updateCurrentLocationCity(cityName: String?) {
        // A null or blank name shows as an empty string, which the current-city click then
        // ignores.
        currentCityValueView.text = cityName?.takeIf { it.isNotBlank() } ?: ""
    }

    private fun requestCityList() {
        showLoading(true)
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api.example"),
                ApiService::class,
            )
            .getCityList()
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CityListModel>() {
                // Loading is hidden before rendering so that the empty-text check in
                // renderCityList, which needs the loading view to be gone, can show the empty
                // state.
                override fun onFail(error: NetError) {
                    showLoading(false)
                    allCityEntities.clear()
                    renderCityList("")
                }

                override fun onSuccess(model: CityListModel) {
                    showLoading(false)
                    // A null pageData becomes an empty list, which renders the empty state and
                    // stores an empty cache.
                    val cityEntities = buildCityEntities(model.data.pageData.orEmpty())
                    cachedCityEntities = cityEntities
                    allCityEntities.clear()
                    allCityEntities.addAll(cityEntities)
                    renderCityList("")
                }
            })
    }

    /**
     * Flattens every division, trims each name, drops null or blank names and keeps only the first
     * copy of each. For example, the names " Ab", "Ab", null and "" give one entity named "Ab".
     */
    private fun buildCityEntities(pageData: List<CityListPageData>): List<CityEntity> {
        return pageData.flatMap { it.divisions.orEmpty() }
            .mapNotNull { it.name?.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .map { cityName -> CityEntity(cityName, "") }
    }

    private fun renderCityList(keyword: String) {
        val normalizedKeyword = keyword.trim()
        val filteredCities = if (normalizedKeyword.isEmpty()) {
            allCityEntities
        } else {
            // When a keyword is set, entities with a null nick never match.
            allCityEntities.filter { cityEntity ->
                cityEntity.nick?.contains(normalizedKeyword, ignoreCase = true) == true
            }
        }

        // The key is the section letter first, then the whole name in uppercase pinyin. Because
        // '#' sorts before 'A', names that are not letters come first, and each letter's cities
        // stay contiguous, which buildDisplayRows depends on.
        val sortedCities = filteredCities.sortedWith(
            compareBy<CityEntity> { cityEntity ->
                cityEntity.nick.orEmpty().citySectionLetter()
            }.thenBy { cityEntity ->
                Pinyin.toPinyin(cityEntity.nick.orEmpty(), "").uppercase(Locale.getDefault())
            }
        )

        buildDisplayRows(sortedCities)
        cityAdapter.submitRows(displayedRows)
        renderIndexBar()
        applyPendingRelocate()

        // The empty text shows only when there are no rows and loading is not showing, so a search
        // with no match shows it.
        emptyView.visibility = if (displayedRows.isEmpty() && loadingView.visibility != View.VISIBLE) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // INVISIBLE keeps the list's layout space while it has no rows.
        cityRecyclerView.visibility = if (displayedRows.isEmpty()) View.INVISIBLE else View.VISIBLE
        cityIndexTouchContainer.visibility = if (indexLetters.isNotEmpty()) View.VISIBLE else View.GONE
        // Resets the highlight to the first letter. A relocate posted by applyPendingRelocate runs
        // after this and replaces it with the city's letter.
        updateActiveIndex(indexLetters.firstOrNull())
    }

    /**
     * 将城市列表转为“分组标题 + 城市行”的展示结构。
     */
    private fun buildDisplayRows(cities: List<CityEntity>) {
        displayedRows.clear()
        indexLetters = emptyList()
        indexLetterToPosition = emptyMap()

        val letterToPosition = linkedMapOf<String, Int>()
        var lastSectionLetter = ""

        cities.forEach { cityEntity ->
            val sectionLetter = cityEntity.nick.orEmpty().citySectionLetter()
            // Input must be sorted by section letter; otherwise a letter that reappears later
            // would get a second header and overwrite its position. For example, sorted cities A1,
            // A2, B1 give the rows ("A", A1), ("", A2) and ("B", B1), with A→0 and B→2.
            val showHeaderLetter = sectionLetter != lastSectionLetter
            if (showHeaderLetter) {
                letterToPosition[sectionLetter] = displayedRows.size
                lastSectionLetter = sectionLetter
            }

            displayedRows += CityListRow(
                sectionLetter = if (showHeaderLetter) sectionLetter else "",
                cityName = cityEntity.nick.orEmpty(),
            )
        }

        // The linked map keeps first-seen order, so the index lists only the letters that have
        // cities, in sorted order.
        indexLetters = letterToPosition.keys.toList()
        indexLetterToPosition = letterToPosition
    }

    /**
     * 渲染右侧索引列（# + A-Z）。
     */
    private fun renderIndexBar() {
        cityIndexContainer.removeAllViews()
        if (indexLetters.isEmpty()) {
            return
        }

        indexItemHeightPx = dp(18f)
        indexItemSpacingPx = dp(4f)

        // The index bar has one fixed-height view per letter in indexLetters. Every view,
        // including the last one, has a bottom margin, and resolveIndexLetter relies on that
        // spacing.
        indexLetters.forEach { letter ->
            val textView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    indexItemHeightPx,
                ).apply {
                    bottomMargin = indexItemSpacingPx
                }
                includeFontPadding = false
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                text = letter
                setTextColor(Color.parseColor("#BF000000"))
                // A tap on a letter view does the same as the drag handling: it highlights the
                // letter and scrolls to it.
                setOnClickListener {
                    updateActiveIndex(letter)
                    scrollToLetter(letter)
                }
            }
            cityIndexContainer.addView(textView)
        }
    }

    /**
     * “# + A-Z”在右侧拖动时需要实时映射索引。
     */
    private fun handleIndexTouch(event: MotionEvent): Boolean {
        // With no letters, or before the container has been measured, the event is not consumed.
        if (indexLetters.isEmpty() || cityIndexTouchContainer.height <= 0) {
            return false
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP,
            -> {
                val targetLetter = resolveIndexLetter(event.y)
                if (!targetLetter.isNullOrBlank()) {
                    updateActiveIndex(targetLetter)
                    scrollToLetter(targetLetter)
                }
                return true
            }

            // CANCEL and any other action are consumed without scrolling.
            MotionEvent.ACTION_CANCEL -> return true
        }

        return true
    }

    private fun resolveIndexLetter(touchY: Float): String? {
        if (indexLetters.isEmpty()) {
            return null
        }

        val itemStep = indexItemHeightPx + indexItemSpacingPx
        if (itemStep <= 0) {
            return indexLetters.firstOrNull()
        }

        // The letter column is treated as vertically centred in the touch container. For example,
        // at density 2 the step is 36+8=44 px, and three letters take 36*3+8*2=124 px. In a 324 px
        // container the top offset is 100, so touchY 150 gives 50/44 and index 1. A touch above
        // the column clamps to index 0, and one far below clamps to the last letter.
        val totalTextHeight = indexItemHeightPx * indexLetters.size + indexItemSpacingPx * (indexLetters.size - 1)
        val topOffset = (cityIndexTouchContainer.height - totalTextHeight).coerceAtLeast(0) / 2f
        val relativeY = (touchY - topOffset).coerceAtLeast(0f)
        val rawIndex = (relativeY / itemStep).toInt()
        val safeIndex = rawIndex.coerceIn(0, indexLetters.lastIndex)
        return indexLetters[safeIndex]
    }

    /**
     * 索引高亮切换。
     */
    private fun updateActiveIndex(letter: String?) {
        activeIndexLetter = letter
        for (index in 0 until cityIndexContainer.childCount) {
            val itemTextView = cityIndexContainer.getChildAt(index) as? TextView ?: continue
            // Matching is by the displayed text, so passing null leaves every letter in the normal
            // colour.
            val isActive = itemTextView.text?.toString() == activeIndexLetter
            itemTextView.setTextColor(
                Color.parseColor(
                    if (isActive) "#005EFF" else "#BF000000",
                ),
            )
        }
    }

    /**
     * 列表滚动时自动同步“当前索引字母”。
     */
    private fun updateActiveIndexFromScroll() {
        val firstPosition = cityLayoutManager.findFirstVisibleItemPosition()
        if (firstPosition == RecyclerView.NO_POSITION) {
            return
        }

        // A header row gives its letter directly. A plain city row derives its letter from its
        // name with the same function used for grouping, so both ways give the same section.
        val currentSection = displayedRows.getOrNull(firstPosition)?.sectionLetter?.takeIf { it.isNotBlank() }
            ?: displayedRows.getOrNull(firstPosition)?.cityName?.citySectionLetter()

        if (!currentSection.isNullOrBlank()) {
            updateActiveIndex(currentSection)
        }
    }

    private fun scrollToLetter(letter: String) {
        val targetPosition = indexLetterToPosition[letter] ?: return
        // Posted so the scroll runs after the adapter and layout have taken the new rows. An
        // offset of 0 puts the section's header row at the top.
        cityRecyclerView.post {
            cityLayoutManager.scrollToPositionWithOffset(targetPosition, 0)
        }
    }

    /**
     * 城市加载态与空态切换。
     */
    private fun showLoading(show: Boolean) {
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
        // Hiding uses INVISIBLE for the list but GONE for the index. When loading ends,
        // renderCityList then corrects the visibility for an empty result.
        cityRecyclerView.visibility = if (show) View.INVISIBLE else View.VISIBLE
        emptyView.visibility = View.GONE
        cityIndexTouchContainer.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * 选中城市后抛回调并关闭弹窗。
     */
    private fun pickCity(cityName: String) {
        // The callback runs before the dialog is dismissed.
        onCitySelected(cityName)
        dismiss()
    }

    private fun applyPendingRelocate() {
        val normalizedCityName = pendingRelocateCity?.trim().orEmpty()
        if (normalizedCityName.isBlank()) {
            return
        }
        // 点击“重新定位”后，城市列表定位到当前城市；定位成功后清除标记。
        val moved = scrollToCity(normalizedCityName)
        if (moved) {
            pendingRelocateCity = null
        }
    }

    /**
     * 按城市名滚动到对应分组/条目。
     */
    private fun scrollToCity(cityName: String): Boolean {
        if (cityName.isBlank()) {
            return false
        }

        // Needs an exact match on the name after trimming; the first matching row wins.
        val targetPosition = displayedRows.indexOfFirst { row ->
            row.cityName == cityName
        }
        if (targetPosition < 0) {
            return false
        }

        // Returns true as soon as the row exists, even though the scroll and the highlight happen
        // later in the posted block.
        cityRecyclerView.post {
            cityLayoutManager.scrollToPositionWithOffset(targetPosition, 0)
            val sectionLetter = displayedRows.getOrNull(targetPosition)?.sectionLetter?.takeIf { it.isNotBlank() }
                ?: cityName.citySectionLetter()
            updateActiveIndex(sectionLetter)
        }
        return true
    }

    /**
     * 拼音首字母提取策略：
     * 1. 优先对首字取拼音首字母。
     * 2. 非 A-Z 统一归到 '#'。
     */
    private fun String.citySectionLetter(): String {
        // Only the first character counts. An empty string, or a first character whose pinyin does
        // not start with an A–Z letter after uppercasing, goes under "#".
        val firstChar = firstOrNull() ?: return "#"
        val pinyin = Pinyin.toPinyin(firstChar)
        val sectionLetter = pinyin.firstOrNull()?.uppercaseChar()?.toString().orEmpty().ifEmpty { "#" }
        return if (sectionLetter in "A".."Z") sectionLetter else "#"
    }

    private fun applyDialogHeight() {
        // For example, at density 3 on a 2400 px screen: 2400 - 240 - 204 = 1956 px. The result is
        // clamped at 0 so a short screen cannot give a negative height.
        val availableHeight = context.resources.displayMetrics.heightPixels -
            dp(80f) -
            dp(68f)
        contentView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            availableHeight.coerceAtLeast(0),
        )
    }

    /**
     * Truncates toward zero, so dp(18f) at density 2.625 gives 47 instead of 47.25.
     */
    private fun dp(value: Float): Int = (value * context.resources.displayMetrics.density).toInt()

    /**
     * 扩大目标控件的触摸区域。
     */
    private fun expandTouchArea(target: View, extraHorizontal: Int, extraVertical: Int) {
        // Returns without change if the parent is not a View.
        val parentView = target.parent as? View ?: return
        val rect = Rect()
        // The hit rect is in the parent's coordinates, so it can be widened there and handed to
        // the parent as its delegate area.
        target.getHitRect(rect)
        rect.left -= extraHorizontal
        rect.right += extraHorizontal
        rect.top -= extraVertical
        rect.bottom += extraVertical
        // A view holds only one touch delegate, so this replaces any delegate already set on the
        // parent.
        parentView.touchDelegate = TouchDelegate(rect, target)
    }
}
