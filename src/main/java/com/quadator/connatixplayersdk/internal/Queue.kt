/*
 * A minimal first-in first-out list: enqueue appends, first peeks at the head and dequeue drops
 * it.
 */
package com.quadator.connatixplayersdk.internal

internal class Queue<T> {
    private val queue: MutableList<T> = ArrayList()

    /**
     * Does nothing on an empty queue, so it never throws.
     */
    fun dequeue() {
        if (queue.isNotEmpty()) {
            queue.removeFirst()
        }
    }

    fun enqueue(element: T) {
        queue.add(element)
    }

    fun first(): T? {
        return if (queue.isNotEmpty()) queue.first() else null
    }

}
