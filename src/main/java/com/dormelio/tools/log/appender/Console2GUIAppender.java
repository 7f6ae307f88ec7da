package com.dormelio.tools.log.appender;

import java.io.OutputStreamWriter;

import org.apache.log4j.WriterAppender;

public class Console2GUIAppender extends WriterAppender {
    
    public void activateOptions() {
        try {
                LoopedStreams ls = ConsoleTextArea.getConsoleTextArea().ls;

                // Log output is written into the LoopedStreams pipe that the log panel
                // (ConsoleTextArea) reads instead of a file; on failure the exception is printed
                // and no writer is set.
                setWriter(new OutputStreamWriter(ls.getOutputStream()));
        } catch (Exception ex) {
                System.out.println(ex);
        }
    }
    /**
     * Left empty so the appender never closes the looped stream.
     */
    protected final void closeWriter() {}
}
