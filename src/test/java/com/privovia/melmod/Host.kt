package com.privovia.melmod

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.privovia.melmod.activities.MainActivity
import com.privovia.melmod.activities.ModsActivity
import com.privovia.melmod.models.MAAddon
import com.privovia.melmod.models.MyApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The host's part, as Android does it: a new process (Robolectric keeps the last test's statics, so the
 * process lifecycle owner goes back to the background and FileProvider forgets the last test's folders), the
 * manifest's content providers created (Robolectric 4.18 leaves that out), then MainActivity started as the
 * launcher starts it.
 */
fun startApp(): ActivityController<MainActivity> {
    val owner = ProcessLifecycleOwner.get()
    (owner.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)) {
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val context = RuntimeEnvironment.getApplication()
    val providers = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers!!
    for (info in providers) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
    }
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    return controller
}

/** Runs what the main thread has been handed. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main thread until done holds, while other threads work; at most 10 s. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        idle()
    }
}

/** Opens an addon's details as FragmentHome opens them. */
fun openMods(addon: MAAddon): ActivityController<ModsActivity> = Robolectric.buildActivity(ModsActivity::class.java,
    Intent(MyApplication.appContext, ModsActivity::class.java).putExtra("addonId", addon.id)).setup()

/** Every row of a list, bound as the list binds it. */
fun RecyclerView.rows(): List<View> {
    val adapter = adapter!!
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView
    }
}

/** The titles of a list of addons or files. */
fun RecyclerView.rowTitles() = rows().map { it.findViewById<TextView>(R.id.textViewMFRow).text.toString() }

fun zipOf(vararg files: Pair<String, String>): ByteArray {
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        for ((name, text) in files) {
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
        }
    }
    return bytes.toByteArray()
}
