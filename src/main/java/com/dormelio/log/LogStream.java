/*
 * Pairs a piped input stream with an output stream connected to it, so bytes written to
 * getOutputStream can be read from getInputStream.
 */
package com.dormelio.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * 相互连接的管道流: 写入 getOutputStream() 的数据可从 getInputStream() 读出.
 */
public class LogStream {

    private final PipedInputStream in = new PipedInputStream();
    private final PipedOutputStream out;

    public LogStream() throws IOException {
        // Connecting here means the pair is usable as soon as the constructor returns.
        out = new PipedOutputStream(in);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public InputStream getInputStream() {
        return in;
    }
}
