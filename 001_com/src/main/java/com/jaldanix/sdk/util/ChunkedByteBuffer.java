/*
 * An OutputStream that stores written bytes in a list of separate arrays rather than one growing
 * array, so growth never copies bytes already written. count is the total length;
 * previousBuffersLength is the combined size of the chunks before currentBuffer, so count minus it
 * is the write position inside the current chunk. Data comes in through write or readFrom and
 * leaves through toByteArray, writeTo, toString or the stream readAll builds. Each of these walks
 * the chunks in order and stops once count bytes are taken. reset rewinds to the first chunk and
 * keeps all chunks for reuse.
 */
package com.jaldanix.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChunkedByteBuffer extends OutputStream {

    private static final byte[] EMPTY_BYTES = new byte[0];

    private final List<byte[]> buffers;
    private int currentBufferIndex;
    private int count;
    private byte[] currentBuffer;
    private int previousBuffersLength;

    public ChunkedByteBuffer() {
        this(1024);
    }

    public ChunkedByteBuffer(int initSize) {
        buffers = new ArrayList<byte[]>();
        if (initSize < 0) {
            throw new IllegalArgumentException("Negative initial size: " + initSize);
        }
        synchronized (this) {
            allocateBuffer(initSize);
        }
    }

    /**
     * Drains in into a new buffer whose first chunk is 1024 bytes and returns a stream over the
     * stored bytes; in is not closed here.
     */
    public static InputStream readAll(InputStream in) throws IOException {
        ChunkedByteBuffer buf = new ChunkedByteBuffer();
        buf.readFrom(in);
        return buf.createInputStream();
    }

    /**
     * Wraps each chunk without copying, cutting the last one to the bytes actually written. For
     * example, with chunks of 1024 and 2048 and count 1500, the streams cover 1024 and 476 bytes.
     */
    private InputStream createInputStream() {
        int remaining = count;
        if (remaining == 0) {
            return new ByteArrayInputStream(EMPTY_BYTES);
        }
        List<ByteArrayInputStream> list = new ArrayList<ByteArrayInputStream>(buffers.size());
        for (byte[] buffer : buffers) {
            int c = Math.min(buffer.length, remaining);
            list.add(new ByteArrayInputStream(buffer, 0, c));
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
        return new SequenceInputStream(Collections.enumeration(list));
    }

    /**
     * Either moves on to a chunk kept from before a reset, or appends a new chunk. minCapacity is
     * a total byte count, so subtracting previousBuffersLength turns it into a size for the new
     * chunk. For example, with a full 1024 chunk and minCapacity 1025, the size is max(2048, 1025)
     * = 2048 and previousBuffersLength becomes 1024.
     */
    private void allocateBuffer(int minCapacity) {
        if (currentBufferIndex < buffers.size() - 1) {
            previousBuffersLength += currentBuffer.length;
            currentBufferIndex++;
            currentBuffer = buffers.get(currentBufferIndex);
        } else {
            int newSize;
            if (currentBuffer == null) {
                // Only reached from the constructor, so the first chunk is exactly initSize bytes.
                newSize = minCapacity;
                previousBuffersLength = 0;
            } else {
                newSize = Math.max(currentBuffer.length << 1, minCapacity - previousBuffersLength);
                previousBuffersLength += currentBuffer.length;
            }
            currentBufferIndex++;
            currentBuffer = new byte[newSize];
            buffers.add(currentBuffer);
        }
    }

    /**
     * Reads until in.read returns -1 and moves to another chunk whenever one is exactly full.
     * Passing the current length to allocateBuffer gives a new chunk of twice that size. Returns
     * the bytes read by this call, not count, and blocks whenever in.read blocks.
     */
    public synchronized int readFrom(InputStream in) throws IOException {
        int totalRead = 0;
        // Starts after the bytes already stored, so readFrom appends to earlier writes.
        int offset = count - previousBuffersLength;
        int nread = in.read(currentBuffer, offset, currentBuffer.length - offset);
        while (nread != -1) {
            totalRead += nread;
            offset += nread;
            count += nread;
            if (offset == currentBuffer.length) {
                allocateBuffer(currentBuffer.length);
                offset = 0;
            }
            nread = in.read(currentBuffer, offset, currentBuffer.length - offset);
        }
        return totalRead;
    }

    @Override
    public void close() throws IOException {
    }

    /**
     * The chunks' memory is not released; later writes overwrite old bytes starting at the first
     * chunk.
     */
    public synchronized void reset() {
        count = 0;
        previousBuffersLength = 0;
        currentBufferIndex = 0;
        currentBuffer = buffers.get(currentBufferIndex);
    }

    public synchronized int size() {
        return count;
    }

    /**
     * Copies count bytes, in chunk order, into one new array; when nothing is stored it returns
     * the shared EMPTY_BYTES instance.
     */
    public synchronized byte[] toByteArray() {
        int remaining = count;
        if (remaining == 0) {
            return EMPTY_BYTES;
        }
        byte[] newbuf = new byte[remaining];
        int pos = 0;
        for (byte[] buf : buffers) {
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newbuf, pos, c);
            pos += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
        return newbuf;
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset; toString(enc) takes an explicit encoding.
        return new String(toByteArray());
    }

    public String toString(String enc) throws UnsupportedEncodingException {
        return new String(toByteArray(), enc);
    }

    @Override
    public synchronized void write(int b) {
        // A position equal to the chunk length means the chunk is full; count + 1 is the total
        // size this byte needs.
        int inBufferPos = count - previousBuffersLength;
        if (inBufferPos == currentBuffer.length) {
            allocateBuffer(count + 1);
            inBufferPos = 0;
        }
        currentBuffer[inBufferPos] = (byte) b;
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // off + len < 0 catches an int overflow of the sum when both are large. A zero length
        // returns before taking the lock.
        if ((off < 0) || (off > b.length) || (len < 0) || (off + len > b.length) || (off + len < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        synchronized (this) {
            int newcount = count + len;
            int remaining = len;
            int inBufferPos = count - previousBuffersLength;
            while (remaining > 0) {
                int part = Math.min(remaining, currentBuffer.length - inBufferPos);
                // off + len - remaining is the source index of the next uncopied byte. For
                // example, with off 10, len 3000 and 1000 bytes free in the chunk, the copies
                // start at 10 and then at 1010.
                System.arraycopy(b, off + len - remaining, currentBuffer, inBufferPos, part);
                remaining -= part;
                if (remaining > 0) {
                    // After a reset, a reused chunk may be smaller than the rest of the data; the
                    // loop then simply continues into the next chunk.
                    allocateBuffer(newcount);
                    inBufferPos = 0;
                }
            }
            count = newcount;
        }
    }

    /**
     * Writes count bytes in chunk order and leaves out open; when count is 0, only one zero-length
     * write reaches out.
     */
    public synchronized void writeTo(OutputStream out) throws IOException {
        int remaining = count;
        for (byte[] buf : buffers) {
            int c = Math.min(buf.length, remaining);
            out.write(buf, 0, c);
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
    }

}
