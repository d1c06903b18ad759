/*
 * Shows one addon's detail screen, picked from MAAddon.all by the "addonId" extra. Its single
 * call-to-action button either opens ModFilesActivity or starts a download, depending on
 * addon.isDownloaded. A download may first go through a reward or interstitial ad via
 * FKAdsManager. On the reward path the download starts later in onResume, once
 * FKAdsManager.actionDone is true. On the interstitial path it starts from the ad's completion
 * callback. performDownload shows MADownloader's progress in a KProgressHUD, and each resume
 * redraws the favourite and download buttons from the addon.
 */
package com.privovia.melmod.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.kaopiz.kprogresshud.KProgressHUD
import com.squareup.picasso.Picasso
import com.privovia.melmod.R
import com.privovia.melmod.models.DownloaderListener
import com.privovia.melmod.models.FKAdsManager
import com.privovia.melmod.models.FKAdsType
import com.privovia.melmod.models.MAAddon
import com.privovia.melmod.models.MADownloader
import com.privovia.melmod.models.MyApplication

import kotlin.math.roundToInt

class ModsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view is filled; every handler and update method below reads
     * or mutates this one instance.
     */
    lateinit var addon: MAAddon

    private lateinit var labelTitle: TextView
    private lateinit var labelDescription: TextView
    private lateinit var labelAuthor: TextView
    private lateinit var labelAuthorName: TextView
    private lateinit var imageView: ImageView
    private lateinit var buttonFav: ImageButton
    private lateinit var buttonShare: ImageButton
    private lateinit var buttonTut: ImageButton
    private lateinit var buttonCTA: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mods)

        val toolbar = findViewById<Toolbar>(R.id.toolbarMod)
        setSupportActionBar(toolbar)

        // Get addon
        val addonId = intent.getStringExtra("addonId")
        // Every label and the image below read addon, so this lookup must come first; if no addon
        // has the given id, the assertion throws.
        addon = MAAddon.all.find{ it.id == addonId }!!

        labelTitle = findViewById(R.id.textViewAddonTitle)
        labelDescription = findViewById(R.id.textViewAddonDescription)
        labelAuthor = findViewById(R.id.textViewAuthor)
        labelAuthorName = findViewById(R.id.textViewAuthorName)
        imageView = findViewById(R.id.imageViewAddon)
        buttonFav = findViewById(R.id.buttonFav)
        buttonShare = findViewById(R.id.buttonShare)
        buttonTut = findViewById(R.id.buttonTut)
        buttonCTA = findViewById(R.id.buttonCTA)

        // This is only the initial colour; updateDownloadButton, run from onResume, replaces the
        // tint and background according to the download state.
        buttonCTA.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.tint))

        // Install CTA click
        buttonCTA.setOnClickListener(View.OnClickListener { onButtonDownload() })

        // Events
        buttonFav.setOnClickListener(View.OnClickListener { onButtonFav() })
        buttonShare.setOnClickListener(View.OnClickListener { onButtonShare() })
        buttonTut.setOnClickListener(View.OnClickListener { onButtonTut() })

        // Load Image
        if (addon.needToLoadImage) {
            // Remote images go through Picasso, with a placeholder shown until the load finishes;
            // otherwise the addon supplies its own drawable.
            Picasso.with(MyApplication.appContext)
                .load(addon.urlImage)
                .placeholder(R.drawable.im_placeholder)
                .into(imageView)
        } else {
            imageView.setImageDrawable(addon.image())
        }

        labelAuthor.text = getString(R.string.t_author)
        labelAuthorName.text = addon.author
        labelTitle.text = addon.title
        labelDescription.text = getString(R.string.t_addons_info)

        imageView.setBackgroundColor(resources.getColor(R.color.appBackgroundDarkTransparent))

        // On tablets the image height is multiplied by 1.5 and rounded, so 201 becomes 302 (301.5
        // rounded up).
        if (MyApplication.isTablet()) {
            val params = imageView.layoutParams
            params.height = (imageView.layoutParams.height * 1.5).roundToInt()
        }
    }

    override fun onResume() {
        super.onResume()
        // Both buttons are redrawn on every resume, so their icons follow the addon's current
        // state rather than its state at creation.
        updateFavButton()
        updateDownloadButton()

        // Finishes a download that the reward-ad path deferred; resetActionItems runs before the
        // download, in the same order as the interstitial callback.
        if (FKAdsManager.actionDone) {
            FKAdsManager.resetActionItems()
            performDownload()
        }
    }

    /**
     * A downloaded addon opens its files; otherwise at most one ad is shown before the download,
     * trying a reward ad first, then an interstitial, then none.
     */
    private fun onButtonDownload() {
        if (addon.isDownloaded) {
            // Go to MOD Files
            val intent = Intent(MyApplication.appContext, ModFilesActivity::class.java)
            // The new-task flag is needed because the activity is started from the application
            // context, not from this activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("addonId", addon.id)
            MyApplication.appContext.startActivity(intent)
        } else {
            // Show ads

            // Prioritize reward ads
            if (FKAdsManager.instance.isRewardAvailble && (System.currentTimeMillis() > 1688936400000)) {
                FKAdsManager.willStartActionAds(FKAdsType.reward)
                FKAdsManager.instance.showRewardAds(this)
            } else if (FKAdsManager.instance.interstitial != null) {
                FKAdsManager.willStartActionAds(FKAdsType.interstitial)

                // The interstitial path starts the download from the ad's completion callback
                // instead of onResume.
                FKAdsManager.instance.showAds(this, false) {
                    FKAdsManager.resetActionItems()
                    performDownload()
                }

            } else {
                // With no ad available, the download starts immediately.
                performDownload()
            }
        }
    }

    private fun performDownload() {
        // Determinate HUD running 0 to 100; the listener's first lambda feeds it progress and the
        // second handles completion.
        val hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
            .setLabel(getString(R.string.t_downloading))
            .setMaxProgress(100)
            .show()

        val listener = object: DownloaderListener({ progress ->
            // Show progress
            hud.setProgress(progress)
        }, { success, error ->
            if (success) {
                // Finished download
                hud.setProgress(100)
                // On success the button switches to its installed look before the HUD goes away.
                updateDownloadButton()
                hud.dismiss()
            } else {
                // A failure with a message shows it in a dialog whose only button just closes it;
                // a failure with a null error only dismisses the HUD.
                if (error != null) {
                    hud.dismiss()

                    // Show error
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.t_error))
                    builder.setMessage(error)
                    builder.setNeutralButton(getString(R.string.b_cancel)) { _, _ -> }
                    builder.show()
                } else {
                    hud.dismiss()
                }
            }
        }){

        }

        // Downloads from the addon's urlPath into the path of its file.
        MADownloader.download(addon.urlPath!!, addon.file.path, listener)
    }

    private fun onButtonFav() {
        // Flips the flag on the shared addon, then redraws the star from the new value.
        addon.isFavorite = !addon.isFavorite
        updateFavButton()
    }

    private fun onButtonTut() {
        val intent = Intent(applicationContext, TutorialActivity::class.java)
        // Also started from the application context, which is why the new-task flag is set.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)
    }

    private fun onButtonShare() {
        // Becomes the chooser's title: the addon title plus a fixed suffix. The shared text is a
        // fixed store link.
        val title = addon.title + " | Mods for Android Melon Playground!"

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.setType("text/plain")
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.privovia.melmod")

        startActivity(Intent.createChooser(sendIntent, title))
    }

    private fun updateFavButton() {
        val isFav = addon.isFavorite
        if (isFav) {
            buttonFav.setImageResource(R.drawable.ic_star)
        } else {
            buttonFav.setImageResource(R.drawable.ic_star_none)
        }
    }

    /**
     * A downloaded addon gets the install label, dark tint and install shape; any other addon gets
     * the download label, accent tint and download shape.
     */
    private fun updateDownloadButton() {
        val isDownloaded = addon.isDownloaded

        if (isDownloaded) {
            buttonCTA.setText(R.string.t_install)
            buttonCTA.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.appBackgroundDarkTransparent))
            buttonCTA.setBackgroundResource(R.drawable.shape_button_install)
        } else {
            buttonCTA.setText(R.string.t_download)
            buttonCTA.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.tint))
            buttonCTA.setBackgroundResource(R.drawable.shape_button_download)
        }
    }
}
