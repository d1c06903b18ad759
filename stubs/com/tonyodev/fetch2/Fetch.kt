// Small working replacement for the download manager, not served here: it downloads over HTTP, at most
// the configured number at once, writes the file and tells every listener on the main thread.
package com.tonyodev.fetch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.DownloadBlock
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

enum class Priority { NORMAL, HIGH }

enum class NetworkType { ALL }

class Request(val url: String, val file: String) {
    /**
     * This stub never reads priority or networkType, so downloads start in enqueue order on any
     * network, unlike Fetch, which orders its queue by priority and respects the network type.
     */
    var priority = Priority.NORMAL
    var networkType = NetworkType.ALL
}

interface Download {
    /** Where the request writes it. */
    val file: String
    /** 0 to 100, from the content length; -1 while unknown. */
    val progress: Int
}

/** What went wrong: an HTTP error status or an I/O failure. */
class Error(private val text: String) {
    override fun toString() = text
}

interface FetchListener {
    fun onAdded(download: Download)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onWaitingNetwork(download: Download)
    fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onCompleted(download: Download)
    fun onError(download: Download, error: Error, throwable: Throwable?)
    fun onPaused(download: Download)
    fun onResumed(download: Download)
    fun onCancelled(download: Download)
    fun onRemoved(download: Download)
    fun onDeleted(download: Download)
}

class FetchConfiguration private constructor(val concurrentLimit: Int) {
    class Builder(context: Context) {
        private var limit = 1
        fun setDownloadConcurrentLimit(limit: Int) = apply { this.limit = limit }
        fun build() = FetchConfiguration(limit)
    }
}

interface Fetch {
    fun addListener(listener: FetchListener)
    fun enqueue(request: Request)

    companion object Impl {
        fun getInstance(configuration: FetchConfiguration): Fetch = HttpFetch(configuration.concurrentLimit)
    }
}

private class HttpFetch(concurrentLimit: Int) : Fetch {
    private val listeners = mutableListOf<FetchListener>()
    private val executor = Executors.newFixedThreadPool(concurrentLimit)
    private val main = Handler(Looper.getMainLooper())

    private class Item(val request: Request) : Download {
        override val file = request.file
        @Volatile override var progress = -1
    }

    override fun addListener(listener: FetchListener) {
        listeners += listener
    }

    override fun enqueue(request: Request) {
        val download = Item(request)
        tell { onAdded(download) }
        tell { onQueued(download, false) }
        executor.execute { run(download) }
    }

    private fun run(download: Item) {
        // The block list is always empty and the total is fixed at 1 in this stub, whereas Fetch
        // passes the download's actual blocks.
        tell { onStarted(download, emptyList(), 1) }
        val file = File(download.file)
        try {
            val connection = URL(download.request.url).openConnection() as HttpURLConnection
            try {
                val status = connection.responseCode
                if (status >= 400) {
                    return tell { onError(download, Error("HTTP $status ${connection.responseMessage ?: ""}".trim()), null) }
                }
                val length = connection.contentLengthLong
                var done = 0L
                if (length > 0) report(download, 0)
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            if (length > 0) report(download, (done * 100 / length).toInt())
                        }
                    }
                }
                report(download, 100)
                tell { onCompleted(download) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            file.delete()
            tell { onError(download, Error("I/O failure: $e"), e) }
        }
    }

    private fun report(download: Item, progress: Int) {
        if (progress == download.progress) return
        download.progress = progress
        // The time estimate and speed are always -1 in this stub, whereas Fetch computes them from
        // the bytes downloaded.
        tell { onProgress(download, -1, -1) }
    }

    private fun tell(event: FetchListener.() -> Unit) {
        main.post { listeners.forEach(event) }
    }
}
