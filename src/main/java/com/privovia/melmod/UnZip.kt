/*
 * Streams a zip archive one entry at a time into outputDir, making each folder entry and each
 * file's parent folders first; files that already exist there are overwritten.
 */
package com.privovia.melmod

import java.io.File
import java.util.zip.ZipInputStream

class UnZip {
    /**
     * Extracts every entry of the zip at zipPath, folders included, into outputDir.
     */
    fun unZipIt(zipPath: String, outputDir: String) {
        ZipInputStream(File(zipPath).inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(outputDir, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry, because ZipInputStream reads
                    // only that entry until nextEntry moves on.
                    file.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
