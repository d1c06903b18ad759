/*
 * Checks that the app opens with the Addons bar title and one Home row for each entry in the
 * bundled addons.json.
 */
package com.privovia.melmod

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnTheHomeListOfAllAddons() {
        val activity = startApp().get()
        assertEquals("Addons", activity.findViewById<TextView>(R.id.textViewBarTitle).text.toString())

        val json = JSONArray(activity.assets.open("addons.json").bufferedReader().readText())
        val titles = (0 until json.length()).map { json.getJSONObject(it).getString("title") }
        // Both sides are sorted, so only which titles appear matters, not their order; duplicates
        // still count.
        assertEquals(titles.sorted(), activity.findViewById<RecyclerView>(R.id.mainGridView).rowTitles().sorted())
    }
}
