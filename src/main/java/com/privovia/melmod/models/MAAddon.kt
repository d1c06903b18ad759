/*
 * Describes one add-on entry that Gson reads from the bundled addons.json asset, with helpers
 * built from its id: a bundled drawable, a zip path and a folder path in the app's files
 * directory, and a favorite flag in shared preferences. Every helper reaches the device through
 * MyApplication.appContext, so that must be set before any member here is used. isDownloaded
 * counts the add-on as present if either the zip or the folder exists.
 */
package com.privovia.melmod.models

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.net.URI

class MAAddon {

    companion object {
        lateinit var  all: Array<MAAddon>
        /**
         * Reads the whole asset into one string, then Gson builds the array, matching JSON keys to
         * the fields through their SerializedName annotations.
         */
        fun loadAll(): Array<MAAddon> {
            lateinit var jsonString: String

            try {
                jsonString = MyApplication.appContext.assets.open("addons.json").bufferedReader().use{
                    it.readText()
                }
            } catch (e: IOException) {
                print(e)
            }

            // The anonymous TypeToken subclass keeps the array element type at runtime, which Gson
            // needs to create MAAddon instances.
            val listType = object : TypeToken<Array<MAAddon>>() { }.type

            return Gson().fromJson(jsonString, listType)
        }
    }

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("author")
    @Expose
    var author: String? = null

    /**
     * Unlike the other fields this defaults to an empty string, so when the JSON has no imageURL
     * key, needToLoadImage reads it as no remote image.
     */
    @SerializedName("imageURL")
    @Expose
    var urlImage: String = ""

    @SerializedName("url")
    @Expose
    var urlPath: String? = null


    fun image(): Drawable {

        val context = MyApplication.appContext

        // For id "42" this looks up a drawable named mod_42 in the app package, so a matching
        // resource must exist for the id.
        val imageName = "mod_" + id

        val drawableResourceId = context.resources.getIdentifier(imageName, "drawable", context.packageName)

        return ContextCompat.getDrawable(context, drawableResourceId)!!
    }

    fun getImageURI(): URI {
        return URI(urlImage)
    }

    val needToLoadImage: Boolean get() {
        return urlImage.length > 0
    }

    fun getFileName(): String {
        // For id "42" this gives file_42.zip, which file and filesDir both build on.
        return "file_" + this.id + ".zip"
    }

    val file: File get() {
        return File(MyApplication.appContext.filesDir, getFileName())
    }

    val filesDir: File get() {
        // dropLast(4) strips ".zip", so file_42.zip becomes the folder name file_42 beside the
        // zip.
        return File(MyApplication.appContext.filesDir, getFileName().dropLast(4))
    }

    /**
     * Stored in "MyPreferences" under "com.privovia.melmod.addon.<id>.favorite" and false until
     * first set. apply() writes to disk in the background.
     */
    var isFavorite: Boolean
        get() {
            return prefs.getBoolean(key + ".favorite", false)
        }

        set(newValue) {
            val edit = prefs.edit()
            edit.putBoolean(key + ".favorite", newValue)
            edit.apply()
        }

    val isDownloaded: Boolean get() {
        // Either the zip or the folder is enough.
        return file.exists() || filesDir.exists()
    }

    private val key: String get() {
        // Prefix shared by the per-add-on preference keys, such as the ".favorite" key that
        // isFavorite uses.
        return "com.privovia.melmod.addon." + id
    }

    private val prefs: SharedPreferences get() {
        return MyApplication.appContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
    }

}
