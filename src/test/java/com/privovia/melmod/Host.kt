package com.privovia.melmod

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.privovia.melmod.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part, as Android does it: the manifest's content providers are created (Robolectric 4.18
 * leaves that out), then MainActivity starts as the launcher starts it.
 */
fun startApp(): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    val providers = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers!!
    for (info in providers) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
    }
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

/** The titles of a list of addons or files, each row bound as the list binds it. */
fun RecyclerView.rowTitles(): List<String> {
    val adapter = adapter!!
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView.findViewById<android.widget.TextView>(R.id.textViewMFRow).text.toString()
    }
}
