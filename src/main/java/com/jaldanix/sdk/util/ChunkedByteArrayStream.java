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

/**
 * An OutputStream that keeps the written bytes in a list of buffers
 * instead of one growing byte array.
 */
public class ChunkedByteArrayStream extends OutputStream {
	/**
	 * Returned by toByteArray when nothing is held. It has zero length, so sharing it between
	 * callers is harmless.
	 */
	private static final byte[] EMPTY_BYTES = { };
	private final List<byte[]> buffers = new ArrayList<byte[]>();
	/**
	 * count is the total of valid bytes. filledBytesBefore is the summed length of all buffers
	 * before currentBuffer, so count - filledBytesBefore is the write position inside
	 * currentBuffer, which is buffers.get(bufferIndex).
	 */
	private int count;
	private int filledBytesBefore;
	private int bufferIndex;
	private byte[] currentBuffer;

  /** Creates a new ChunkedByteArrayStream. */
  public ChunkedByteArrayStream() {
    this(1024);
  }

  /**
   * Creates a new ChunkedByteArrayStream, with a buffer capacity of
   * the specified size, in bytes.
   *
   * @param size  The initial size.
   * @exception  IllegalArgumentException if size is negative.
   */
  public ChunkedByteArrayStream(int size) {
    if (size < 0) {
      throw new IllegalArgumentException("Negative initial size: " + size);
    }
    
    // Uses the same lock that every other method holds while touching the buffer fields.
    synchronized (this) {
        allocateNextBuffer(size);
    }
  }

  /**
   * After reset, existing buffers are reused in order before any new buffer is allocated.
   */
  private void allocateNextBuffer(int requiredBytes) {
      if (bufferIndex < buffers.size() - 1) {
          // we can reuse an existing buffer
          filledBytesBefore += currentBuffer.length;
          currentBuffer = buffers.get(++bufferIndex);
      }
      else {
          // we allocate a new buffer
          int newBufferSize;
          
          if (currentBuffer == null) {
              // The first buffer gets exactly the constructor size, and 0 is allowed.
              newBufferSize = requiredBytes;
              filledBytesBefore = 0;
          }
          else {
              // make the new buffer at least twice as large as the filler one,
              // but always fit the required data
              newBufferSize = Math.max(currentBuffer.length << 1, requiredBytes - filledBytesBefore);
              // Example: a full 1024-byte first buffer and a write of 3000 more give requiredBytes
              // 4024, a new size of max(2048, 4024 - 0) = 4024, and filledBytesBefore 1024.
              filledBytesBefore += currentBuffer.length;
          }
          
          ++bufferIndex;
          currentBuffer = new byte[newBufferSize];
          buffers.add(currentBuffer);
      }
  }
       

  /**
   * Similar to method {@link #write(int)}
   * 
   * @see #write(int)
   */
  @Override
public void write(byte[] b, int off, int len) {
      // The (off + len) < 0 test catches int overflow of the sum. A zero length returns before
      // taking the lock.
      if (off < 0 || off > b.length || len < 0 || ((off + len) > b.length) || ((off + len) < 0)) {
          throw new IndexOutOfBoundsException();
      }
      else if (len == 0) {
          return;
      }
        
      synchronized (this) {
          int newcount = count + len;

          int remaining = len;
          int inBufferPos = count - filledBytesBefore;
          while (remaining > 0) {
              int part = Math.min(remaining, currentBuffer.length - inBufferPos);
              // off + len - remaining is the source index of the first byte not yet copied.
              System.arraycopy(b, off + len - remaining, currentBuffer, inBufferPos, part);
              remaining -= part;
              if (remaining > 0) {
                  // Each new buffer is sized against the final total, so one allocation can
                  // usually hold the rest of this write.
                  allocateNextBuffer(newcount);
                  inBufferPos = 0;
              }
          }
          
          // count advances only after every byte is copied, so the position sum stays valid inside
          // the loop.
          count = newcount;
      }
  }
  
  /**
   * Writes the specified byte to this byte array output stream. 
   *
   * @param   b   the byte to be written.
   */
  @Override
  public synchronized void write(int b) {
      int inBufferPos = count - filledBytesBefore;
      // A full buffer stays current until the next byte arrives. Only then is the next one
      // allocated.
      if (inBufferPos == currentBuffer.length) {
          allocateNextBuffer(count + 1);
          inBufferPos = 0;
      }
      currentBuffer[inBufferPos] = (byte) b;
      ++count;
  }  

  /**
   * Reads data from a given InputStream til the end of the stream.
   * 
   * @param in The InputStream to read from.
   * @return The number of bytes read.
   * @throws IOException If any I/O error occurred.
   */
  public synchronized int readFrom(InputStream in) throws IOException {
      int total = 0;

      int inBufferPos = count - filledBytesBefore;      
      int cnt = in.read(currentBuffer, inBufferPos, currentBuffer.length - inBufferPos);
      while (cnt != -1) {
          total += cnt;
          inBufferPos += cnt;
          count += cnt;
          // Allocates as soon as a buffer fills, so the next read has free space to fill.
          if (inBufferPos == currentBuffer.length) {
              allocateNextBuffer(count + 1);
              inBufferPos = 0;
          }
          
          cnt = in.read(currentBuffer, inBufferPos, currentBuffer.length - inBufferPos);
      }

      return total;
    }
  

  /**
   * Returns the current size of the buffer.
   *
   * @return  the value of the <code>count</code> field, which is the number
   *          of valid bytes in this output stream.
   */
  public synchronized int size() {
      return count;
  }
  
  /**
   * Closing this stream has no effect. The methods in
   * this class can be called after the stream has been closed without
   * generating an <tt>IOException</tt>.
   */
  @Override
public void close() throws IOException {
  }

  /**
   * Resets the <code>count</code> field of this byte array output
   * stream to zero, so that all currently accumulated output in the
   * output stream is discarded. The output stream can be used again,
   * reusing the already allocated buffer space.
   */
  public synchronized void reset() {
      // Keeps every buffer and leaves its old bytes in place. count alone marks what is valid.
      count = 0;
      filledBytesBefore = 0;
      bufferIndex = 0;
      currentBuffer = buffers.get(bufferIndex);
  }
  
  /**
   * Writes the complete contents of this byte array output stream to
   * the specified output stream argument, as if by calling the output
   * stream's write method using <code>out.write(buf, 0, count)</code>.
   *
   * @param      out   the output stream to which to write the data.
   * @exception  IOException  if an I/O error occurs.
   */
  public synchronized void writeTo(OutputStream out) throws IOException {
      int remaining = count;
      for (byte[] buf : buffers) {
          // The last buffer is written only up to count. The break skips spare buffers kept from
          // an earlier reset.
          int partLen = Math.min(buf.length, remaining);
          out.write(buf, 0, partLen);
          
          remaining -= partLen;
          if (remaining == 0) {
              break;
          }
      }
  }

  
//////////////////////////////// extra methods ///////////////////////////////////

  /**
   * Reads all data from a given InputStream, but does not close the given InputStream.
   * 
   * @param in the Inputstream to read all data from
   * @return an InputStream with all data from the given InputStream
   * @throws IOException if an I/O error occurs.
   */
  public static InputStream readAllAsStream(InputStream in) throws IOException {
      ChunkedByteArrayStream stream = new ChunkedByteArrayStream();
      stream.readFrom(in);
      return stream.buildInputStream();
  }

  /**
   * The ByteArrayInputStreams wrap the buffers without copying them, so later writes or a reset
   * change what the stream yields.
   */
  private InputStream buildInputStream() {
      int remaining = count;
      if (remaining == 0) {
          return new EmptyInputStream();
      }
      
      List<InputStream> parts = new ArrayList<InputStream>(buffers.size());
      for (byte[] buf : buffers) {
          int partLen = Math.min(buf.length, remaining);
          parts.add(new ByteArrayInputStream(buf, 0, partLen));
          
          remaining -= partLen;
          if (remaining == 0) {
              break;
          }
      }
      
      return new SequenceInputStream(Collections.enumeration(parts));
  }

  /**
   * Creates a newly allocated byte array. Its size is the current
   * size of this output stream and the valid contents of the buffer
   * have been copied into it.
   *
   * @return  the current contents of this output stream, as a byte array.
   * @see     #size()
   */
  public synchronized byte[] toByteArray(){
      int remaining = count;
      if (remaining == 0) {
          return EMPTY_BYTES;
      }
      
      byte[] newBuf = new byte[remaining];
      int pos = 0;
      for (byte[] buf : buffers) {
          int partLen = Math.min(buf.length, remaining);
          System.arraycopy(buf, 0, newBuf, pos, partLen);
          pos += partLen;
          
          remaining -= partLen;
          if (remaining == 0) {
              break;
          }
      }
      
      return newBuf;
  }

  /**
   * Converts the buffer's contents into a string, translating bytes into
   * characters according to the platform's default character encoding.
   *
   * @return String translated from the buffer's contents.
   */
  @Override
public String toString(){
    // Uses the platform default charset.
    return new String(toByteArray());
  }

  /**
   * Converts the buffer's contents into a string, translating bytes into
   * characters according to the specified character encoding.
   *
   * @param enc  a character-encoding name.
   * @return String translated from the buffer's contents.
   * @exception UnsupportedEncodingException
   *            If the named encoding is not supported.
   */
  public String toString(String enc) throws UnsupportedEncodingException{
    return new String(toByteArray(),enc);
  }
}
