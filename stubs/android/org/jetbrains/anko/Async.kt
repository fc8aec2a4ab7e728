/*
 * Unlike Anko, the block's receiver is T itself, not AnkoAsyncContext.
 */
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

// Stand-in for Anko's doAsync: runs the block on a background (daemon) thread and returns its
// Future; an exception thrown by the block is printed.

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    val thread = Thread(runnable, "anko-doAsync")
    thread.isDaemon = true
    thread
}

fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> {
    val receiver = this
    return backgroundExecutor.submit<Unit> {
        try {
            receiver.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
