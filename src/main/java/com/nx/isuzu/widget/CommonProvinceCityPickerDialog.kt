/*
 * Shows a bottom-sheet picker where the user chooses a city, either by going from a province to
 * its cities or by searching the Chinese name or its pinyin across all provinces and cities. The
 * province tree is parsed once from a JSON asset and kept in the companion for later dialogs. Each
 * render builds row inputs for the current level or keyword, sorts them by pinyin into lettered
 * sections, hands the rows to the adapter, rebuilds the side index bar and runs any pending
 * relocate scroll. Picking a city sends its name to onCitySelected and dismisses. Pinyin must be
 * initialised before the first render, because sorting and matching depend on it.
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
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict
import com.nx.isuzu.R
import com.nx.isuzu.adapter.ProvinceCityListAdapter
import com.nx.kv.commonutils.PrefUtils
import org.json.JSONArray
import java.util.Locale

/**
 * 通用省市选择底部弹窗
 */
class CommonProvinceCityPickerDialog(
    context: Context,
    currentLocationCity: String,
    private val onCitySelected: (String) -> Unit
) : CommonBaseBottomDialog(
    context,
    "请选择地区",
    null,
    0
) {

    /**
     * Inflated without a parent, so it has no layout params of its own until applyDialogHeight
     * sets a fixed height.
     */
    private val contentView = LayoutInflater.from(context).inflate(
        R.layout.dialog_common_province_city_picker_content,
        null,
        false
    )
    private val searchInputView: CommonSearchInputView = contentView.findViewById(R.id.search_input_view)
    private val currentCityValueView: TextView = contentView.findViewById(R.id.current_city_value)
    private val relocateActionView: TextView = contentView.findViewById(R.id.relocate_action)
    private val provinceTabView: TextView = contentView.findViewById(R.id.province_tab)
    private val cityTabView: TextView = contentView.findViewById(R.id.city_tab)
    private val provinceTabIndicator: View = contentView.findViewById(R.id.province_tab_indicator)
    private val cityTabIndicator: View = contentView.findViewById(R.id.city_tab_indicator)
    private val emptyView: TextView = contentView.findViewById(R.id.empty_text)
    private val listRecyclerView: RecyclerView = contentView.findViewById(R.id.province_city_recycler_view)
    private val indexTouchContainer: FrameLayout = contentView.findViewById(R.id.province_city_index_touch_container)
    private val indexContainer: LinearLayout = contentView.findViewById(R.id.province_city_index_container)
    /**
     * Every row tap goes to onRowClick, which tells province rows from city rows by their type.
     */
    private val listAdapter = ProvinceCityListAdapter { row ->
        onRowClick(row)
    }
    private val listLayoutManager = LinearLayoutManager(context)
    /**
     * This instance's copy of the parsed tree, filled by loadProvinces; every name lookup in this
     * class searches it in order and takes the first match.
     */
    private val provinces = mutableListOf<ProvinceCityEntry>()
    /**
     * Mirrors the rows last submitted, so an index here is the adapter position used by the scroll
     * listener and scrollToCity.
     */
    private val displayedRows = mutableListOf<ProvinceCityRow>()

    /**
     * When the search box is empty, this decides whether buildRowInputs lists provinces or the
     * selected province's cities.
     */
    private var currentLevel = PickerLevel.PROVINCES
    private var selectedProvince: ProvinceCityEntry? = null
    private var selectedCityName: String? = null
    /**
     * A city to scroll to once the city list is rendered; set only by locateCity and cleared once
     * scrollToCity finds the row, or by tab and row clicks.
     */
    private var pendingRelocateCity: String? = null
    /**
     * Both are rebuilt by buildSectionedRows on every render, so they always describe the current
     * displayedRows.
     */
    private var indexLetters: List<String> = emptyList()
    private var indexLetterToPosition: Map<String, Int> = emptyMap()
    private var activeIndexLetter: String? = null
    /**
     * Zero until renderIndexBar first runs with letters; resolveIndexLetter checks for that before
     * dividing by the step.
     */
    private var indexItemHeightPx: Int = 0
    private var indexItemSpacingPx: Int = 0

    init {
        setDialogContentView(contentView)
        setTitleTextSizeSp(16f)
        // Must run before the renderList call at the end of init, because pinyinOf goes through
        // the Pinyin library.
        ensurePinyinInitialized(context)
        updateCurrentLocationCity(currentLocationCity)
        searchInputView.setPlaceholderText("请输入省份或城市名称")
        // Every text change rebuilds the whole list, so search results follow each keystroke.
        searchInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                renderList()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        listRecyclerView.layoutManager = listLayoutManager
        listRecyclerView.adapter = listAdapter
        listRecyclerView.setHasFixedSize(true)
        listRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // Keeps the highlighted index letter in step with the section of the first visible row
        // while scrolling.
        listRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateActiveIndexFromScroll()
            }
        })

        indexTouchContainer.setOnTouchListener { _, event -> handleIndexTouch(event) }

        currentCityValueView.setOnClickListener {
            // Tapping the current-location label picks that city at once; a blank label does
            // nothing.
            currentCityValueView.text?.toString()?.trim().orEmpty().takeIf { it.isNotEmpty() }?.let { currentCity ->
                pickCity(currentCity)
            }
        }

        relocateActionView.setOnClickListener {
            relocateToCurrentCity()
        }

        // Goes back to the province level and clears both selections and any pending relocate, so
        // the city tab shows its placeholder again.
        provinceTabView.setOnClickListener {
            currentLevel = PickerLevel.PROVINCES
            selectedProvince = null
            selectedCityName = null
            searchInputView.setText("")
            pendingRelocateCity = null
            renderTabs()
            renderList()
        }

        // Ignored until a province has been chosen, since the city level has nothing to list
        // without one.
        cityTabView.setOnClickListener {
            if (selectedProvince != null) {
                currentLevel = PickerLevel.CITIES
                searchInputView.setText("")
                pendingRelocateCity = null
                renderTabs()
                renderList()
            }
        }

        // Posted so the hit rectangle is read after layout; before layout the view's bounds would
        // still be empty.
        contentView.post {
            expandTouchArea(relocateActionView, dp(12f), dp(8f))
        }

        // Height, data, tabs, then list: renderList needs the provinces loaded, and the tabs read
        // the selection state.
        applyDialogHeight()
        loadProvinces()
        renderTabs()
        renderList()
    }

    fun updateCurrentLocationCity(cityName: String?) {
        currentCityValueView.text = cityName?.takeIf { it.isNotBlank() }.orEmpty()
    }

    /**
     * Clears the search on each reopen and re-renders, so the dialog shows its level list again
     * while keeping the selected province and level.
     */
    override fun show() {
        if (searchInputView.textValue.isNotEmpty()) {
            searchInputView.setText("")
        }
        renderTabs()
        renderList()
        super.show()
    }

    /**
     * Parses the asset only when the shared cache is null or empty, so an empty parse result is
     * tried again by the next dialog.
     */
    private fun loadProvinces() {
        val cached = cachedProvinces
        if (cached.isNullOrEmpty()) {
            val parsed = parseProvinces()
            cachedProvinces = parsed
            provinces.clear()
            provinces.addAll(parsed)
        } else {
            provinces.clear()
            provinces.addAll(cached)
        }
    }

    /**
     * Expects a JSON array of objects with a name under "n", a code under "c" and children under
     * "ch"; entries with blank names are skipped, and a province without "ch" gets an empty city
     * list.
     */
    private fun parseProvinces(): List<ProvinceCityEntry> {
        val content = context.resources.assets.open("province_city.json")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        val rootArray = JSONArray(content)
        val provinceList = mutableListOf<ProvinceCityEntry>()
        for (index in 0 until rootArray.length()) {
            val provinceJson = rootArray.getJSONObject(index)
            val provinceName = provinceJson.optString("n").trim()
            if (provinceName.isEmpty()) continue
            val cityJsonArray = provinceJson.optJSONArray("ch")
            val cities = mutableListOf<ProvinceCityCity>()
            if (cityJsonArray != null) {
                for (cityIndex in 0 until cityJsonArray.length()) {
                    val cityJson = cityJsonArray.getJSONObject(cityIndex)
                    val cityName = cityJson.optString("n").trim()
                    if (cityName.isEmpty()) continue
                    cities.add(
                        ProvinceCityCity(
                            code = cityJson.optString("c").trim(),
                            name = cityName
                        )
                    )
                }
            }
            provinceList.add(
                ProvinceCityEntry(
                    code = provinceJson.optInt("c"),
                    name = provinceName,
                    cities = cities
                )
            )
        }
        return provinceList
    }

    private fun renderTabs() {
        provinceTabView.text = selectedProvince?.name ?: "请选择"
        cityTabView.text = selectedCityName ?: "请选择"
        val activeColor = Color.parseColor("#FF000000")
        val inactiveColor = Color.parseColor("#80000000")
        if (currentLevel == PickerLevel.PROVINCES) {
            provinceTabView.setTextColor(activeColor)
            cityTabView.setTextColor(inactiveColor)
            provinceTabIndicator.visibility = View.VISIBLE
            cityTabIndicator.visibility = View.INVISIBLE
        } else {
            provinceTabView.setTextColor(inactiveColor)
            cityTabView.setTextColor(activeColor)
            provinceTabIndicator.visibility = View.INVISIBLE
            cityTabIndicator.visibility = View.VISIBLE
        }
    }

    /**
     * Order matters: building rows updates indexLetters before the index bar is rebuilt, and the
     * relocate scroll is only scheduled once the adapter has the new rows. The index bar is hidden
     * while a keyword is present.
     */
    private fun renderList() {
        val keyword = searchInputView.getTextValue().trim()
        val rows = buildSectionedRows(buildRowInputs(keyword))
        displayedRows.clear()
        displayedRows.addAll(rows)
        listAdapter.submitRows(displayedRows)
        renderIndexBar()
        applyPendingRelocate()

        emptyView.visibility = if (displayedRows.isEmpty()) View.VISIBLE else View.GONE
        listRecyclerView.visibility = if (displayedRows.isEmpty()) View.INVISIBLE else View.VISIBLE
        indexTouchContainer.visibility = if (keyword.isEmpty() && indexLetters.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Highlights the first letter by default; a relocate scroll posted above updates the
        // highlight again later and so overrides this.
        updateActiveIndex(indexLetters.firstOrNull())
    }

    /**
     * A non-empty keyword ignores the current level and searches every province and every city,
     * with matching provinces put before matching cities before sorting. City rows carry their
     * province name so selectCity can tell apart cities with the same name.
     */
    private fun buildRowInputs(keyword: String): List<ProvinceCityRowInput> {
        if (keyword.isNotEmpty()) {
            val query = keyword.trim()
            val queryPinyin = pinyinOf(query)
            val matchedProvinceRows = provinces
                .filter { province -> matchesKeyword(province.name, query, queryPinyin) }
                .map {
                    ProvinceCityRowInput(
                        name = it.name,
                        type = ProvinceCityRowType.PROVINCE
                    )
                }
            val matchedCityRows = provinces.flatMap { province ->
                province.cities
                    .filter { city -> matchesKeyword(city.name, query, queryPinyin) }
                    .map {
                        ProvinceCityRowInput(
                            name = it.name,
                            type = ProvinceCityRowType.CITY,
                            provinceName = province.name
                        )
                    }
            }
            return matchedProvinceRows + matchedCityRows
        }

        if (currentLevel == PickerLevel.PROVINCES) {
            return provinces.map {
                ProvinceCityRowInput(
                    name = it.name,
                    type = ProvinceCityRowType.PROVINCE
                )
            }
        }

        // At city level with no province selected, this returns nothing and renderList shows the
        // empty view.
        val province = selectedProvince ?: return emptyList()
        return province.cities.map {
            ProvinceCityRowInput(
                name = it.name,
                type = ProvinceCityRowType.CITY,
                provinceName = province.name
            )
        }
    }

    /**
     * Matches either the raw text or the joined pinyin; typing "guang" becomes "GUANG" in pinyinOf
     * and matches any name whose pinyin contains that run of letters.
     */
    private fun matchesKeyword(name: String, keyword: String, pinyinKeyword: String): Boolean {
        return name.contains(keyword, ignoreCase = true) ||
            pinyinOf(name).contains(pinyinKeyword, ignoreCase = true)
    }

    /**
     * Sorts by uppercase pinyin and then by name, and marks a row as a header when its section
     * letter differs from the row before. For example, pinyins ANHUI, BAOTOU, BEIJING give rows
     * with letters "A", "B", "" and the map {A=0, B=1}.
     */
    private fun buildSectionedRows(inputs: List<ProvinceCityRowInput>): List<ProvinceCityRow> {
        val sortedInputs = inputs.sortedWith(
            compareBy<ProvinceCityRowInput> { pinyinOf(it.name) }
                .thenBy { it.name }
        )
        val rows = mutableListOf<ProvinceCityRow>()
        val letterToPosition = linkedMapOf<String, Int>()
        var previousLetter = ""
        sortedInputs.forEach { row ->
            val sectionLetter = sectionLetterOf(row.name)
            val isHeader = sectionLetter != previousLetter
            if (isHeader) {
                previousLetter = sectionLetter
                // Headers are not separate rows: the letter sits on the first row of its section,
                // so this index is that row's adapter position.
                letterToPosition[sectionLetter] = rows.size
            }
            rows.add(
                ProvinceCityRow(
                    sectionLetter = if (isHeader) sectionLetter else "",
                    name = row.name,
                    type = row.type,
                    provinceName = row.provinceName
                )
            )
        }
        indexLetters = letterToPosition.keys.toList()
        indexLetterToPosition = letterToPosition
        return rows
    }

    /**
     * Rebuilds one TextView per letter on every render; the 18dp height and 4dp bottom margin here
     * must match the step that resolveIndexLetter uses.
     */
    private fun renderIndexBar() {
        indexContainer.removeAllViews()
        if (indexLetters.isEmpty()) {
            return
        }
        indexItemHeightPx = dp(18f)
        indexItemSpacingPx = dp(4f)
        indexLetters.forEach { letter ->
            val textView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    indexItemHeightPx
                ).apply {
                    bottomMargin = indexItemSpacingPx
                }
                includeFontPadding = false
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                text = letter
                setTextColor(Color.parseColor("#BF000000"))
                setOnClickListener {
                    updateActiveIndex(letter)
                    scrollToLetter(letter)
                }
            }
            indexContainer.addView(textView)
        }
    }

    /**
     * Consumes the whole gesture so dragging along the bar keeps jumping sections; it returns
     * false only when there are no letters or the container has not been laid out.
     */
    private fun handleIndexTouch(event: MotionEvent): Boolean {
        if (indexLetters.isEmpty() || indexTouchContainer.height <= 0) {
            return false
        }
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP -> {
                resolveIndexLetter(event.y)?.takeIf { it.isNotBlank() }?.let {
                    updateActiveIndex(it)
                    scrollToLetter(it)
                }
                true
            }
            MotionEvent.ACTION_CANCEL -> true
            else -> true
        }
    }

    /**
     * Treats the letter column as centred in the touch container and maps y to a slot. At density
     * 2 the step is 36+8=44px; three letters take 124px, so in a 300px container the top padding
     * is 88 and y=150 gives 62/44=1, the second letter. Touches outside the column clamp to the
     * first or last letter.
     */
    private fun resolveIndexLetter(touchY: Float): String? {
        if (indexLetters.isEmpty()) {
            return null
        }
        val itemStep = indexItemHeightPx + indexItemSpacingPx
        if (itemStep <= 0) {
            return indexLetters.firstOrNull()
        }
        val contentHeight = indexItemHeightPx * indexLetters.size +
            indexItemSpacingPx * (indexLetters.size - 1)
        val topPadding = ((indexTouchContainer.height - contentHeight).coerceAtLeast(0)) / 2f
        val adjustedY = (touchY - topPadding).coerceAtLeast(0f)
        val index = (adjustedY / itemStep).toInt().coerceIn(0, indexLetters.lastIndex)
        return indexLetters[index]
    }

    /**
     * Colours the child whose text equals the letter in blue and all others grey; a null letter
     * leaves none highlighted.
     */
    private fun updateActiveIndex(letter: String?) {
        activeIndexLetter = letter
        for (index in 0 until indexContainer.childCount) {
            val textView = indexContainer.getChildAt(index) as? TextView ?: continue
            val currentLetter = textView.text?.toString()
            textView.setTextColor(
                Color.parseColor(
                    if (currentLetter == activeIndexLetter) {
                        "#005EFF"
                    } else {
                        "#BF000000"
                    }
                )
            )
        }
    }

    /**
     * A non-header row has an empty sectionLetter, so the letter is worked out from its name,
     * which falls in the same section because the rows are sorted.
     */
    private fun updateActiveIndexFromScroll() {
        val position = listLayoutManager.findFirstVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val row = displayedRows.getOrNull(position)
        row?.sectionLetter
            ?.takeIf { it.isNotBlank() }
            ?.let(::updateActiveIndex)
            ?: row?.name?.let { updateActiveIndex(sectionLetterOf(it)) }
    }

    /**
     * Posted so the scroll runs after the RecyclerView has handled the new rows; offset 0 brings
     * the section's first row to the top.
     */
    private fun scrollToLetter(letter: String) {
        val position = indexLetterToPosition[letter] ?: return
        listRecyclerView.post {
            listLayoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Finds the first city row with exactly this name in the current list. It returns false when
     * there is none, which leaves pendingRelocateCity set.
     */
    private fun scrollToCity(cityName: String): Boolean {
        if (cityName.isBlank()) {
            return false
        }
        val position = displayedRows.indexOfFirst { row ->
            row.type == ProvinceCityRowType.CITY && row.name == cityName
        }
        if (position < 0) {
            return false
        }
        listRecyclerView.post {
            listLayoutManager.scrollToPositionWithOffset(position, 0)
            val targetLetter = displayedRows.getOrNull(position)?.sectionLetter
                ?.takeIf { it.isNotBlank() }
                ?: sectionLetterOf(cityName)
            updateActiveIndex(targetLetter)
        }
        return true
    }

    /**
     * Province rows are matched back to entries by name, so with duplicate names the first
     * province wins.
     */
    private fun onRowClick(row: ProvinceCityRow) {
        when (row.type) {
            ProvinceCityRowType.PROVINCE -> {
                provinces.firstOrNull { it.name == row.name }?.let { province ->
                    selectedProvince = province
                    selectedCityName = null
                    currentLevel = PickerLevel.CITIES
                    pendingRelocateCity = null
                    renderTabs()
                    searchInputView.setText("")
                    renderList()
                }
            }
            ProvinceCityRowType.CITY -> {
                selectCity(row)
            }
            else -> Unit
        }
    }

    /**
     * Prefers the province named on the row and falls back to the first province that has a city
     * with this name; a null result keeps the previous selection.
     */
    private fun selectCity(row: ProvinceCityRow) {
        val province = row.provinceName?.let { provinceName ->
            provinces.firstOrNull { it.name == provinceName }
        } ?: provinces.firstOrNull { province ->
            province.cities.any { it.name == row.name }
        }
        if (province != null) {
            selectedProvince = province
        }
        selectedCityName = row.name
        currentLevel = PickerLevel.CITIES
        pendingRelocateCity = null
        renderTabs()
        pickCity(row.name)
    }

    /**
     * The callback runs before dismiss, while the dialog is still showing.
     */
    private fun pickCity(cityName: String) {
        onCitySelected(cityName)
        dismiss()
    }

    /**
     * Reads the stored current city, shows it on the label, clears the search and positions the
     * list. locateCity must run before renderList so the pending scroll is used in that render.
     */
    private fun relocateToCurrentCity() {
        val currentCity = (PrefUtils.get("currentCity", "") as String).trim()
        updateCurrentLocationCity(currentCity)
        searchInputView.setText("")
        locateCity(currentCity)
        renderTabs()
        renderList()
    }

    /**
     * Also accepts a province name. In that case the province's cities are listed but no city row
     * matches, so the pending name stays until a tab or row click clears it.
     */
    private fun locateCity(cityName: String) {
        pendingRelocateCity = null
        if (cityName.isBlank()) {
            selectedProvince = null
            selectedCityName = null
            currentLevel = PickerLevel.PROVINCES
            return
        }

        val province = provinces.firstOrNull { item ->
            item.name == cityName || item.cities.any { it.name == cityName }
        }
        if (province == null) {
            selectedProvince = null
            selectedCityName = null
            currentLevel = PickerLevel.PROVINCES
            return
        }

        selectedProvince = province
        selectedCityName = null
        currentLevel = PickerLevel.CITIES
        pendingRelocateCity = cityName
    }

    /**
     * Only scrolls at city level, and keeps the target when the row is not found.
     */
    private fun applyPendingRelocate() {
        val targetCity = pendingRelocateCity?.trim().orEmpty()
        if (targetCity.isBlank()) {
            return
        }
        if (currentLevel != PickerLevel.CITIES) {
            return
        }
        if (scrollToCity(targetCity)) {
            pendingRelocateCity = null
        }
    }

    /**
     * Joins syllables without a separator and uppercases them, giving the key used for sorting,
     * matching and section letters.
     */
    private fun pinyinOf(name: String): String {
        return Pinyin.toPinyin(name, "").uppercase(Locale.getDefault())
    }

    private fun sectionLetterOf(name: String): String {
        val firstCharacter = pinyinOf(name).firstOrNull()?.toString().orEmpty()
        // Names whose pinyin is empty or does not start with A–Z all fall into the "#" section.
        return if (firstCharacter in "A".."Z") firstCharacter else "#"
    }

    /**
     * Leaves 148dp of the screen uncovered; at density 3 on a 1920px screen that is
     * 1920-240-204=1476px, and it never goes below zero.
     */
    private fun applyDialogHeight() {
        val screenHeight = context.resources.displayMetrics.heightPixels
        val dialogHeight = (screenHeight - dp(80f) - dp(68f)).coerceAtLeast(0)
        contentView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dialogHeight
        )
    }

    /**
     * Grows the hit rectangle in the parent's coordinates and installs it as the parent's only
     * touch delegate, replacing any delegate already there.
     */
    private fun expandTouchArea(target: View, extraHorizontal: Int, extraVertical: Int) {
        val parentView = target.parent as? View ?: return
        val rect = Rect()
        target.getHitRect(rect)
        rect.left -= extraHorizontal
        rect.right += extraHorizontal
        rect.top -= extraVertical
        rect.bottom += extraVertical
        parentView.touchDelegate = TouchDelegate(rect, target)
    }

    /**
     * Truncates toward zero, so 18dp at density 1.5 gives 27px.
     */
    private fun dp(value: Float): Int {
        return (value * context.resources.displayMetrics.density).toInt()
    }

    companion object {
        /**
         * Shared by every dialog instance for the life of the process.
         */
        private var cachedProvinces: List<ProvinceCityEntry>? = null

        private var pinyinInitialized = false

        /**
         * Checks the flag again inside the lock so that callers who pass the first check together
         * set up Pinyin with the city dictionary only once; the application context is used for
         * that setup.
         */
        private fun ensurePinyinInitialized(context: Context) {
            if (pinyinInitialized) {
                return
            }
            synchronized(this) {
                if (pinyinInitialized) {
                    return
                }
                Pinyin.init(
                    Pinyin.newConfig().with(
                        CnCityDict.getInstance(context.applicationContext)
                    )
                )
                pinyinInitialized = true
            }
        }
    }
}
