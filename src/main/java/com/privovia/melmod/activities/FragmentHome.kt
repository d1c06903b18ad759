/*
 * Shows the addon grid, either every addon or only favorites, chosen by a Boolean argument read in
 * onCreate. onCreateView builds a grid with one column, or two on tablets, and fills the full list
 * at once; the favorites list is refilled in every onResume instead. A tap starts an interstitial
 * through FKAdsManager and opens the addon's ModsActivity from the ad callback. If that action
 * finished while the fragment was away, onResume opens the addon remembered in indexToShow, and
 * after returning it redraws the row kept in openedIndex.
 */
package com.privovia.melmod.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privovia.melmod.AddonClickListener
import com.privovia.melmod.R
import com.privovia.melmod.RecyclerViewAdapter
import com.privovia.melmod.models.FKAdsManager
import com.privovia.melmod.models.FKAdsType
import com.privovia.melmod.models.MAAddon
import com.privovia.melmod.models.MyApplication

class FragmentHome : Fragment() {

    private lateinit var addons: Array<MAAddon>
    private lateinit var labelNotFound: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Position of the addon last opened, or -1 for none; onResume redraws that row once and then
     * clears it.
     */
    private var openedIndex = -1
    /**
     * Position of a tapped addon still waiting for its ad to finish, or -1 for none; showAddon
     * clears it.
     */
    private var indexToShow = -1
    /**
     * This is an instance value, yet newInstance can read it because the receiver of apply is the
     * new fragment.
     */
    val ARG_FAVS_ONLY = "addon"
    private var favsOnly = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            favsOnly = it.getBoolean(ARG_FAVS_ONLY)
        }
    }

    override fun onResume() {
        super.onResume()

        if(this.favsOnly) {
            this.reloadData()
        }
        if(this.openedIndex != -1) {
            recyclerView.adapter?.notifyItemChanged(this.openedIndex)
            this.openedIndex = -1
        }
        if(FKAdsManager.actionDone && this.indexToShow != -1) {
            FKAdsManager.resetActionItems()
            showAddon(addons[indexToShow])
        }
    }

    private fun reloadData() {
        val allAddons = MAAddon.all
       // Only the favorites list is filtered into a new array; the full list uses the MAAddon.all
       // array itself.
       this.addons = if(this.favsOnly) allAddons.filter {
           it.isFavorite
       }.toTypedArray() else allAddons

        val listener = AddonClickListener { addon ->
            FKAdsManager.willStartActionAds(FKAdsType.interstitial)
            // Tapping the fourth row stores 3; indexOf compares with equals and gives -1 for an
            // addon not in the array.
            this.indexToShow = this.addons.indexOf(addon)
            FKAdsManager.instance.showAds(MyApplication.currentActivity!!, false){
                FKAdsManager.resetActionItems()
                showAddon(addon)
            }
        }
        val adapter = RecyclerViewAdapter(this.addons, listener)
        this.recyclerView.adapter = adapter

        this.labelNotFound.alpha = if(this.addons.isEmpty()) 1f else 0f
    }

    fun showAddon(addon: MAAddon) {
        this.openedIndex = this.addons.indexOf(addon)
        this.indexToShow = -1
        val intent = Intent(MyApplication.appContext, ModsActivity::class.java)
        // The activity is started from the application context, not from an activity, so it needs
        // the new-task flag.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("addonId", addon.id)
        MyApplication.appContext.startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        this.labelNotFound = view.findViewById(R.id.textViewNotFound)
        val spanCount = if (MyApplication.isTablet()) 2 else 1
        this.recyclerView = view.findViewById(R.id.mainGridView)
        val layoutManager = GridLayoutManager(MyApplication.appContext, spanCount)
        this.recyclerView.layoutManager = layoutManager
        // The favorites list is left empty here and filled by onResume, which runs after this view
        // exists.
        if(!favsOnly) {
            this.reloadData()
        }
        else {
            this.labelNotFound.text = getString(R.string.msg_no_favorites)
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(favsOnly: Boolean) =
            FragmentHome().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_FAVS_ONLY, favsOnly)
                }
            }
    }
}
