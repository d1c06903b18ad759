/*
 * Wraps a single Fetch instance so that callers can queue file downloads and get events back for
 * their own download. initFetch must run first, since it builds the lateinit instance with a limit
 * of three concurrent downloads and attaches one shared listener. download stores the caller's
 * listener under the target file path and enqueues the request. The shared listener finds that
 * entry through download.file: progress leaves it in place, while completion or error removes it
 * and reports success or failure. Every other Fetch event is ignored.
 */
package com.privovia.melmod.models

import android.util.Log
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock

object MADownloader {

    private lateinit var fetch: Fetch

    /**
     * One listener per queued download (up to 3 run at once), by its file path, so events reach
     * the caller that started that download.
     */
    val listeners = HashMap<String, DownloaderListener>()
    fun initFetch(){
        val fetchConfiguration: FetchConfiguration = FetchConfiguration.Builder(MyApplication.appContext)
            .setDownloadConcurrentLimit(3)
            .build()
        // The configuration supplies the concurrency limit and the application context that Fetch
        // runs with.
        fetch = Fetch.Impl.getInstance(fetchConfiguration);

        fetch.addListener(object : FetchListener {
            override fun onQueued(download: Download, waitingOnNetwork: Boolean) {}

            override fun onWaitingNetwork(download: Download) {}

            override fun onAdded(download: Download) {}

            override fun onCancelled(download: Download) {}

            override fun onCompleted(download: Download) {
                Log.d("[MLM]", "Did complete download")
                // Removing before notifying drops the map's reference, so a later event for the
                // same path finds no listener.
                listeners.remove(download.file)?.onComplete(true, null)
            }

            override fun onDeleted(download: Download) {}

            override fun onDownloadBlockUpdated(
                download: Download,
                downloadBlock: DownloadBlock,
                totalBlocks: Int
            ) {}

            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                Log.d("[MLM]", "Error downloading: " + error)
                // The failure goes to the caller as the error's string form, with success set to
                // false.
                listeners.remove(download.file)?.onComplete(false, error.toString())
            }

            override fun onPaused(download: Download) {}

            override fun onProgress(
                download: Download,
                etaInMilliSeconds: Long,
                downloadedBytesPerSecond: Long) {
                Log.d("[MLM]", "Did progress: " + download.progress.toString())
                // Forwards Fetch's own progress value to the caller of the download that reported it.
                listeners[download.file]?.onProgress(download.progress)
            }

            override fun onRemoved(download: Download) {}

            override fun onResumed(download: Download) {}

            override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
                Log.d("[MLM]", "Started Downloading")
            }


        })
    }

    fun download(urlPath: String, filePath: String, listener: DownloaderListener) {

        // Keyed by target path, so a second download to the same path replaces the earlier
        // listener, which then gets no further events.
        listeners[filePath] = listener

        // The file path given here is what Fetch reports back as download.file, which is why it
        // matches the key stored above.
        val request = Request(urlPath, filePath)
        request.priority = Priority.HIGH
        // ALL lets the download run on any network type, not only unmetered ones.
        request.networkType = NetworkType.ALL

        fetch.enqueue(request)
    }
}
