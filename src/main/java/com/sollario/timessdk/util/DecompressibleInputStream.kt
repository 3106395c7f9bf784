package com.sollario.timessdk.util

import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

/**
 * Reads objects saved by an older build: where the stream's class description differs from the
 * local class only by its serialVersionUID, the local description is used.
 */
class DecompressibleInputStream(inputStream: InputStream) : ObjectInputStream(inputStream) {

    override fun readClassDescriptor(): ObjectStreamClass {
        val streamDescriptor = super.readClassDescriptor()
        val localClass = try {
            Class.forName(streamDescriptor.name)
        } catch (e: ClassNotFoundException) {
            return streamDescriptor
        }
        val localDescriptor = ObjectStreamClass.lookup(localClass) ?: return streamDescriptor
        return if (localDescriptor.serialVersionUID != streamDescriptor.serialVersionUID) localDescriptor else streamDescriptor
    }
}
