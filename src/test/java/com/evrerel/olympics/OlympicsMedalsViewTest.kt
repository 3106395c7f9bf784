/*
 * Tests OlympicsMedalsView, inflated from its layout into a FrameLayout parent. initMedalTable
 * fills the medal_list LinearLayout with a header at index 0 and one row per country after it.
 * Binding again has to rebuild the rows rather than append to them. setFixedHeight writes
 * layoutParams.height, and the tests check that the height grows with the number of countries.
 */
package com.evrerel.olympics

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.evrerel.flagship.json.CountryMedalItem
import com.evrerel.view.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OlympicsMedalsViewTest {

    /**
     * Inflating with the parent but attachToRoot false gives the view FrameLayout layout params;
     * setFixedHeight writes into those params.
     */
    private fun table(): OlympicsMedalsView {
        val context = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(context)
        val view = LayoutInflater.from(context).inflate(R.layout.olympics_medals_view, parent, false) as OlympicsMedalsView
        parent.addView(view)
        return view
    }

    /**
     * CountryMedalItem takes the counts as bronze, silver, gold, so this helper reverses its
     * arguments; the second constructor argument stays null.
     */
    private fun country(rank: Int, label: String, gold: Int, silver: Int, bronze: Int) =
        CountryMedalItem(rank, null, label, bronze, silver, gold)

    /**
     * Reads the text of each listed TextView id in the row; a missing id fails on the non-null
     * assertion.
     */
    private fun texts(row: ViewGroup, vararg ids: Int) = ids.map { row.findViewById<TextView>(it)!!.text.toString() }

    @Test
    fun medalTableShowsOneRowPerCountryUnderOneHeader() {
        val view = table()
        var clicks = 0
        view.initMedalTable("Medal count", "Full medal table", arrayOf(country(1, "Norway", 16, 8, 13),
            country(2, "Germany", 12, 10, 5), country(3, "Canada", 11, 8, 10)), { clicks++ })
        val list = view.findViewById<LinearLayout>(R.id.medal_list)!!
        // Three countries give four children: the header plus one row each.
        assertEquals(4, list.childCount)
        assertEquals("Medal count", (list.getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.title)!!.text.toString())
        // Index 2 is the second country; its cells show 12, 10 and 5 for gold, silver and bronze,
        // which confirms the reordering in country.
        assertEquals(listOf("2", "Germany", "12", "10", "5"), texts(list.getChildAt(2) as ViewGroup, R.id.rank,
            R.id.country, R.id.gold_medal_count, R.id.silver_medal_count, R.id.bronze_medal_count))
        assertEquals("Full medal table", view.findViewById<TextView>(R.id.full_medal_link)!!.text.toString())
        // A click on the whole view, not on the link text, reaches the listener passed to
        // initMedalTable.
        view.performClick()
        assertEquals(1, clicks)

        // binding again keeps the one header, retitled, and rebuilds the rows
        view.initMedalTable("Final standings", "All results", arrayOf(country(1, "Norway", 16, 8, 13)), { })
        assertEquals(2, list.childCount)
        assertEquals("Final standings", (list.getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals("Norway", (list.getChildAt(1) as ViewGroup).findViewById<TextView>(R.id.country)!!.text.toString())

        // no data: the header alone
        view.initMedalTable("Medal count", null, null, { })
        // Null link text and null countries still leave the header, with no country rows under it.
        assertEquals(1, list.childCount)
    }

    @Test
    fun fixedHeightGrowsWithTheCountries() {
        val view = table()
        view.setFixedHeight(0)
        // With zero countries the height is still positive, from the header and the other fixed
        // parts.
        val empty = view.layoutParams.height
        view.setFixedHeight(3)
        val three = view.layoutParams.height
        assertTrue(empty > 0)
        val density = view.resources.displayMetrics.density
        // each country row takes at least 20dp plus 10dp above and below
        assertTrue(three - empty >= (3 * 40 * density).toInt())
    }
}
