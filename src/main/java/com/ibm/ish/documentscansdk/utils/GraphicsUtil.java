package com.ibm.ish.documentscansdk.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Class used for performing operations on data graphics
 */
public final class GraphicsUtil {

    /**
     * Method used for creating a Buffer backed by a byte array.
     * @param capacity is the desired capacity of the buffer
     * @return buffer is the buffer created
     */
    public static ByteBuffer makeArrayBackedByteBuffer(int capacity) {
        // Direct buffers often have no accessible array; in that case a heap buffer wrapping a new
        // array is used, so the result always has hasArray() true.
        ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
        if (!buffer.hasArray()) {
            buffer = ByteBuffer.wrap(new byte[capacity]);
        }
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Method  used for copying data from a source byte buffer to destination byte buffer
     * @param sourceBuffer from which the data should be copied
     * @param destinationBuffer where the data should be copied
     * @param numBytes represents the number of bytes to be copied
     */
    public static void copyFromByteBuffer(
            ByteBuffer sourceBuffer, ByteBuffer destinationBuffer, int numBytes) {
        // A duplicate is used so the source buffer's position and limit stay unchanged.
        ByteBuffer readonlySourceBuffer = sourceBuffer.duplicate();
        ((Buffer) readonlySourceBuffer).limit(numBytes);

        // The limit is absolute, so exactly numBytes bytes are copied only when the source
        // position is 0. The destination must have that much room, or a BufferOverflowException is
        // thrown.
        destinationBuffer.put(readonlySourceBuffer);
    }

}
