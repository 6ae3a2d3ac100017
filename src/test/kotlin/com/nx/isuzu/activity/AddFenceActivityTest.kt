/*
 * Opens AddFenceActivity in edit mode with a fence whose radius arrives as text, then reads the
 * radius label back to see how the screen bounds and rounds that radius.
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.kv.mlocationinfo.model.FenceListPageData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AddFenceActivityTest {
    private fun shownRadius(radius: String?): String {
        val fence = FenceListPageData(centerAddr = "北京市东城区东长安街", centerLatitude = "39.91", centerLongitude = "116.40", id = "1", radius = radius)
        val intent = Intent(RuntimeEnvironment.getApplication(), AddFenceActivity::class.java).putExtra("data", fence).putExtra("title", "编辑")
        return Robolectric.buildActivity(AddFenceActivity::class.java, intent).setup().get().findViewById<TextView>(R.id.radius_value).text.toString()
    }

    @Test
    fun anEditedFencesRadiusIsKeptWithinOneToThreeHundredWholeKilometres() {
        // 12.9 shows as 12, so fractions are cut rather than rounded. 500 is capped at 300, and
        // both 0.4 and the unparseable value end at the 1 km floor.
        assertEquals(listOf("300km", "1km", "12km", "1km"), listOf("500", "0.4", "12.9", "abc").map { shownRadius(it) })
    }
}
