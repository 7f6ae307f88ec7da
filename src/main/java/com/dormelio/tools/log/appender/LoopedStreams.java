/*
 * Connects a producer and a consumer inside one process. Writes land in a byte buffer under its
 * lock, and a daemon pump thread moves whole snapshots of that buffer into a piped stream pair
 * that the reader consumes. The two open flags, read and written only under the buffer's lock,
 * decide when the pump stops and when writes are dropped.
 */
package com.dormelio.tools.log.appender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * 进程内管道: 写入 getOutputStream() 的数据可从 getInputStream() 读出.
 * 写方从不阻塞: 数据先进入内存缓冲, 由一个后台线程搬进管道; 读方慢时只有后台线程等待.
 * 关闭输出流时, 缓冲的数据搬完后读方得到流结束; 关闭输入流后写入的数据被丢弃.
 */
public class LoopedStreams {

    /**
     * Also serves as the lock and wait/notify monitor for the open flags and the pump.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final PipedOutputStream pipedOut = new PipedOutputStream();
    private final PipedInputStream pipedIn;
    /** Guarded by buffer. */
    private boolean writerOpen = true;
    /** Guarded by buffer. */
    private boolean readerOpen = true;

    private final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) {
            synchronized (buffer) {
                // Writes after either side has closed return silently, so a writer never sees an
                // error here; the notifyAll below wakes a pump waiting for data.
                if (!readerOpen || !writerOpen) return;
                buffer.write(b);
                buffer.notifyAll();
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (buffer) {
                if (!readerOpen || !writerOpen) return;
                buffer.write(b, off, len);
                buffer.notifyAll();
            }
        }

        @Override
        public void close() {
            synchronized (buffer) {
                writerOpen = false;
                buffer.notifyAll();
            }
        }
    };

    public LoopedStreams() throws IOException {
        // The pipe holds 8192 bytes; once it is full, pipedOut.write blocks the pump thread, never
        // the writer.
        pipedIn = new PipedInputStream(pipedOut, 8192) {
            @Override
            public void close() throws IOException {
                // PipedInputStream has its own field named buffer
                ByteArrayOutputStream buf = LoopedStreams.this.buffer;
                synchronized (buf) {
                    readerOpen = false;
                    // Bytes still buffered are dropped, so the pump, woken below, finds readerOpen
                    // false and stops.
                    buf.reset();
                    buf.notifyAll();
                }
                // super.close runs after the flag is cleared, so a pump blocked in pipedOut.write
                // gets an IOException and ends in its catch.
                super.close();
            }
        };
        Thread pump = new Thread(new Runnable() {
            public void run() {
                pump();
            }
        }, "LoopedStreams-pump");
        // Daemon, so a pump still waiting does not keep the JVM alive.
        pump.setDaemon(true);
        pump.start();
    }

    /**
     * Moves buffered bytes into the pipe until the writer is closed and the buffer is drained, or
     * the reader is closed. Closing the pipe's output end gives the reader end-of-stream.
     */
    private void pump() {
        try {
            while (true) {
                byte[] chunk;
                synchronized (buffer) {
                    while (buffer.size() == 0 && writerOpen && readerOpen) {
                        buffer.wait();
                    }
                    // A closed writer with bytes still buffered does not stop the loop; only an
                    // empty buffer does. For example, after 5 bytes are written and the writer
                    // closes, the pump copies the 5 bytes and exits on the next pass.
                    if (!readerOpen || buffer.size() == 0) {
                        break;
                    }
                    // The copy and reset happen inside the lock but the pipe write happens outside
                    // it, so writers are never held while the pipe is full.
                    chunk = buffer.toByteArray();
                    buffer.reset();
                }
                pipedOut.write(chunk);
                pipedOut.flush();
            }
        } catch (IOException ex) {
            // the reading side is gone
            synchronized (buffer) {
                readerOpen = false;
                buffer.reset();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                pipedOut.close();
            } catch (IOException ex) {
                // nothing more to deliver
            }
        }
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public InputStream getInputStream() {
        return pipedIn;
    }
}
