/*
 * Lists the files inside one addon, picked by the "addonId" intent extra, and unpacks the addon
 * archive into its files folder on first open. Tapping a file, or confirming delete, first starts
 * FKAdsManager's interstitial. The action then runs in the ad callback, or in onResume when
 * FKAdsManager.actionDone is set. currentFileName and actionToDoIsDelete carry the pending action
 * between these paths and are cleared once it runs. Export shares the file through a FileProvider
 * URI; delete removes the archive and its extracted folder, then closes the screen.
 */
package com.privovia.melmod.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovia.melmod.R
import com.privovia.melmod.UnZip
import com.privovia.melmod.models.FKAdsManager
import com.privovia.melmod.models.FKAdsType
import com.privovia.melmod.models.MAAddon
import com.privovia.melmod.models.MyApplication
import java.io.File

class ModFilesActivity : AppCompatActivity() {
    /**
     * Passed to FileProvider.getUriForFile in export, so it must match a FileProvider authority
     * the app registers.
     */
    private val FILE_PROVIDER_AUTHORITY = "com.privovia.melmod.fileprovider"

    private lateinit var recyclerView: RecyclerView
    private lateinit var buttonDelete: ImageButton
    lateinit var addon: MAAddon
    var currentFileName: String? = null
    /**
     * True when the pending ad-gated action is a delete, false when it is an export of
     * currentFileName.
     */
    private var actionToDoIsDelete = false
    /**
     * Names only, not paths, of the entries directly inside addon.filesDir; its size fills the
     * delete prompt.
     */
    lateinit var files: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mod_files)

        buttonDelete = findViewById(R.id.buttonMFDelete)
        buttonDelete.setOnClickListener {
            this.onDelete()
        }

        val addonId = intent.getStringExtra("addonId")
        var foundAddon: MAAddon? = null
        for (mAddon in MAAddon.all) {
            if (mAddon.id.equals(addonId, ignoreCase = false)) {
                foundAddon = mAddon
                break
            }
        }
        // Throws if no addon in MAAddon.all has an id exactly equal (case-sensitive) to the extra,
        // including when the extra is absent.
        this.addon = foundAddon!!

        val labelTitle = findViewById<TextView>(R.id.textViewBarTitle)
        labelTitle.text = getString(R.string.t_mods_files, addon.title)


        // An existing folder is reused as is; otherwise the archive at addon.file is extracted
        // into it before listing.
        if (addon.filesDir.exists()) {
            this.reloadDataFromDir()
        }
        else {
            val unzip = UnZip()
            unzip.unZipIt(addon.file.path, addon.filesDir.path)
            this.reloadDataFromDir()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs the action left pending when the ad flow finished while the activity was away, then
        // resets the flags so a later resume does not repeat it.
        if (FKAdsManager.actionDone) {
            if (actionToDoIsDelete) {
                this.delete()
            }
            else {
                if (currentFileName != null) {
                    export(currentFileName!!)
                }
            }
            FKAdsManager.resetActionItems()
            currentFileName = null
            actionToDoIsDelete = false
        }
    }

    private fun onDelete() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(this.getString(R.string.t_delete))
        // The count is passed as text, so three listed entries give "3".
        alertDialog.setMessage(this.getString(R.string.msg_delete_mod, this.files.size.toString()))

        // Deletion sits on the negative button and only runs after the interstitial's callback
        // fires.
        alertDialog.setNegativeButton(this.getString(R.string.t_delete)) { _: DialogInterface, _: Int ->
            this.actionToDoIsDelete = true
            FKAdsManager.willStartActionAds(FKAdsType.interstitial)
            FKAdsManager.instance.showAds(this, true) {
                FKAdsManager.resetActionItems()
                this.delete()
            }
        }

        alertDialog.setNeutralButton(this.getString(R.string.b_cancel)) { _: DialogInterface, _: Int ->

        }

        alertDialog.show()
    }

     /**
      * Removes the archive, then the extracted tree; finishing keeps the list from showing files
      * that no longer exist.
      */
     internal fun delete() {
        addon.file.delete()
        addon.filesDir.deleteRecursively()
        this.finish()
    }

    private fun reloadDataFromDir() {
        // listFiles gives null for a missing or unreadable folder, so this throws then; nested
        // folder contents are not listed.
        files = addon.filesDir.listFiles()!!.map { f ->
            f.name
        }.toTypedArray()

        if (addon.filesDir.exists()) {
            Log.d("[MLM]", "Files: $files")
        }
        else {
            Log.d("[MLM]", "File doesn't exits: ${addon.filesDir.path}")
        }

        // Setup the adapter
        val adapter = RecyclerViewMFAdapter(files,
            FileClickListener { fileName ->
                currentFileName = fileName
                actionToDoIsDelete = false
                FKAdsManager.willStartActionAds(FKAdsType.interstitial)
                FKAdsManager.instance.showAds(this@ModFilesActivity) {
                    this@ModFilesActivity.export(currentFileName!!)
                    FKAdsManager.resetActionItems()
                }
            })
        // A span count of 1 makes the grid a single column.
        val layoutManager = GridLayoutManager(MyApplication.appContext, 1)
        recyclerView = findViewById(R.id.recycleMF)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
    }


    internal fun export(fileName: String) {
        // Rebuilds the full path from the stored name inside addon.filesDir.
        val file = File(addon.filesDir.path + File.separator + fileName)
        val filePath = FileProvider.getUriForFile(applicationContext, FILE_PROVIDER_AUTHORITY, file)

        if (filePath != null) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The MIME type comes from the content resolver for this URI and may be null when it
            // is unknown.
            intent.setDataAndType(filePath, applicationContext.contentResolver.getType(filePath))
            intent.putExtra(Intent.EXTRA_STREAM, filePath)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, getString(R.string.t_export)))
        }
        // Clears the pending name once the share chooser has been started.
        this.currentFileName = null
    }
}
