/*
 * Runs queued tasks one at a time on a single background worker, taking the lowest priority value
 * first. start must come before offer, because offer discards tasks while no worker is registered.
 * The listener gets onStart when a task is queued and onFinish after it runs, is skipped by
 * canRun, fails, or is drained by stop.
 */
package com.selrator.content.tasks

import android.os.Process
import com.selrator.content.TrackingOperator
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicReference

/**
 * Processes list of task
 *
 */
class TaskProcessor(val trackingListener: TrackingOperator.TrackListener) {

    /**
     * Worker thread
     */
    private val tasksThread = AtomicReference<Thread>(null)
    /**
     * Queue of tasks
     */
    private val tasksQueue = PriorityBlockingQueue<Task>()

    /**
     * take blocks while the queue is empty. On interruption the flag is set again so the loop
     * ends, and other task errors are swallowed so the worker keeps going.
     */
    private fun processTasks() {
        while (!Thread.currentThread().isInterrupted) {
            try {
                val task = tasksQueue.take() ?: continue
                try {
                    if (task.canRun()) task.run()
                } finally {
                    @Suppress("DEPRECATION")
                    trackingListener.onFinish(task.tag)
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Check if task with given [tag] was already registered
     */
    fun contains(tag: String) = tasksQueue.any { it.tag == tag }

    /**
     * Add [task] to the tasks queue
     */
    fun offer(task: Task) {
        if (tasksThread.get() == null) return
        // A task equal to a queued one, meaning the same tag and priority, is ignored.
        if (tasksQueue.contains(task)) return
        @Suppress("DEPRECATION")
        trackingListener.onStart(task.tag)
        tasksQueue.offer(task)
    }

    /**
     * Start worker thread
     */
    fun start() {
        val thread = tasksThread.get()
        if (thread != null && !thread.isInterrupted && thread.isAlive) return

        @Suppress("DEPRECATION")
        val workerThread = object : Thread() {
            override fun run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                processTasks()
            }
        }
        // compareAndSet installs and starts the new worker only when no worker is registered, so
        // concurrent calls start at most one.
        if (tasksThread.compareAndSet(null, workerThread)) {
            workerThread.start()
        }
    }

    /**
     * Stop worker thread and clear task queue
     */
    @Throws(InterruptedException::class)
    fun stop() {
        // Clearing the reference first makes offer refuse new tasks.
        val thread = tasksThread.getAndSet(null)
        thread?.interrupt()

        do {
            val task = tasksQueue.poll()
            if (task != null) {
                @Suppress("DEPRECATION")
                trackingListener.onFinish(task.tag)
            }
        } while (task != null)
    }

    /**
     * Represents a task which processed by [TaskProcessor]
     */
    abstract class Task(val tag: String, private val priority: Int) : Runnable, Comparable<Task> {

        /**
         * Check possibility to run this task
         */
        abstract fun canRun(): Boolean

        /**
         * Lower numbers sort first, so priority 1 is taken before priority 5.
         */
        override fun compareTo(other: Task): Int {
            return when {
                priority < other.priority -> -1
                priority == other.priority -> 0
                else -> 1
            }
        }

        override fun equals(other: Any?): Boolean {
            if (other is Task && tag != null && tag == other.tag && priority == other.priority) {
                return true
            }
            return super.equals(other)
        }

    }

}
