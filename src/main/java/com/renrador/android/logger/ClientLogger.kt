/*
 * Writes timestamped text entries to a per-day log file under the external storage "mt" directory,
 * then trims that directory to a fixed number of newest files. Exceptions are logged from a
 * background task, while plain logs write on the caller's thread. Both go through one synchronized
 * writer, so writes never interleave. After each append it calls the pruning routine, which sorts
 * files by last-modified time using a small comparable wrapper.
 */
package com.renrador.android.logger

import android.os.Environment
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.doAsync

object ClientLogger {
    private var LIMIT_LOG_FILES = 7

    fun appendException(text: String) {
        doAsync {
            appendLog(text, true)
        }
    }

    @JvmStatic fun appendLog(text: String?) {
        appendLog(text.toString(), false)
    }

    @Synchronized internal fun appendLog(text: String, required: Boolean) {
        val sdCard = Environment.getExternalStorageDirectory()
        val sDir = sdCard.absolutePath + "/mt/"
        // Gives one file per calendar day, named from the device's default time zone.
        val fileName = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val file = File("$sDir$fileName.txt")
        if (file.exists()) {
            val size = file.length()
            // Integer division truncates, so a 10.9 MB file counts as 10 and is kept; it is
            // deleted and restarted only from 11 MB.
            val sizeInMb = size / 1024 / 1024
            if (sizeInMb > 10)
                file.delete()

        }
        file.parentFile!!.mkdirs()

        try {
            FileWriter(file, true).use { writer ->
                writer.append("\n---------------")
                writer.append("\n").append(Calendar.getInstance().time.toLocaleString())
                writer.append("\n").append(text)
                writer.append("\n---------------")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        saveLastFiles(File(Environment.getExternalStorageDirectory().absolutePath + "/mt/"), LIMIT_LOG_FILES)
    }

    // Deletes the oldest files in the directory so that only the newest `count` remain.
    private fun saveLastFiles(directory: File, count: Int) {
        val files = directory.listFiles() ?: return
        if (files.size >= count) {
            val filteredFileDateList = arrayOfNulls<Pair>(files.size)
            val beforeSize = files.size
            for (i in files.indices)
                filteredFileDateList[i] = Pair(files[i])
            // Sorts ascending by modification time, so the oldest files come first.
            Arrays.sort(filteredFileDateList)
            // With 9 files and count 7 this is 2, so the two oldest are deleted; with exactly 7 it
            // is 0 and nothing goes.
            val differenceCount = beforeSize - count
            for (i in files.indices) {
                files[i] = filteredFileDateList[i]?.f
                if (i < differenceCount) {
                    val result = filteredFileDateList[i]?.f?.delete()
                    if (result == null)
                        throw NullPointerException()
                    if (!result)
                        filteredFileDateList[i]?.f?.delete()
                }
            }
        }
    }

    private class Pair(internal var f: File) : Comparable<Any> {
        /**
         * Read once at construction, so the sort keys stay fixed while sorting.
         */
        var t: Long = f.lastModified()

        override fun compareTo(other: Any): Int {
            val lastModified = (other as Pair).t
            if (this.t < lastModified)
                return -1
            return if (this.t == lastModified) 0 else 1
        }
    }
}
