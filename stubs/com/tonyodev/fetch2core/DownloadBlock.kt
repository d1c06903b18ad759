// Replacement for the download manager's core types, not served here (see ../fetch2/Fetch.kt).
package com.tonyodev.fetch2core

interface DownloadBlock
