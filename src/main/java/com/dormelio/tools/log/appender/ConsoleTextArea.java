/*
 * Shows console and log output in a Swing panel. Building it replaces System.out with a
 * PrintStream on a LoopedStreams pipe and starts a thread that reads the pipe line by line and
 * appends each line to a styled JTextPane. Each line's colour comes from its leading level word,
 * and once the text passes maxCharsInLogText characters the oldest half is dropped. One instance
 * is shared through getConsoleTextArea, and Console2GUIAppender writes into the same pipe.
 */
package com.dormelio.tools.log.appender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * 把命令行输出重定向到文本面板组件。
 */
public class ConsoleTextArea extends JPanel {

    private static ConsoleTextArea loggerTextPane = null;

    JTextPane textPane;
    AbstractDocument doc;
    /** The pipe this panel reads; System.out and Console2GUIAppender write into it. */
    LoopedStreams ls;
    private static final int maxCharsInLogText = 99999;

    /**
     * If construction throws an IOException it is swallowed, the result is null, and the next call
     * tries again.
     */
    public static ConsoleTextArea getConsoleTextArea() {
        if (loggerTextPane == null) {
            try {
                loggerTextPane = new ConsoleTextArea();
            } catch (IOException ex) {
            }
        }
        return loggerTextPane;
    }

    /**
     * Starts one reader thread per given stream, without building the text pane.
     */
    private ConsoleTextArea(InputStream[] inStreams) {
        for (int i = 0; i < inStreams.length; i++) {
            startConsoleReaderThread(inStreams[i]);
        }
    }

    private ConsoleTextArea() throws IOException {
        /*
         使用局部类，增加水平滚动条
        */
        textPane = new JTextPane() {

            // A fixed 4000-pixel width, together with not tracking the viewport width, stops lines
            // from wrapping so the horizontal scroll bar is used instead.
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width = 4000;
                return d;
            }

            public boolean getScrollableTracksViewportWidth() {
                return false;
            }
        };

        doc = (AbstractDocument) textPane.getDocument();

        JScrollPane scrollPane = new JScrollPane(textPane);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        setLayout(new BorderLayout());
        add(scrollPane);

        //将标准输出流输出到消息框
        ls = new LoopedStreams();
        PrintStream ps = new PrintStream(ls.getOutputStream());
        // Global for the whole JVM: after this, everything printed to System.out appears in the
        // pane and no longer on the terminal.
        System.setOut(ps);

        // Started last, once doc and textPane exist, because the reader thread writes into them.
        startConsoleReaderThread(ls.getInputStream());
    }

    private void startConsoleReaderThread(InputStream inStream) {

        final BufferedReader br = new BufferedReader(new InputStreamReader(inStream));

        //Running a thread that appends every line read from the stream to the text pane
        new Thread(
                new Runnable() {

                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        try {
                            String s = "";
                            // readLine blocks until a full line arrives, and the loop ends only
                            // when the stream ends.
                            while ((s = br.readLine()) != null) {
                                int len = doc.getLength();
                                if (len > maxCharsInLogText) {
                                    // Trimming happens before the new line is inserted: at 120000
                                    // characters the first 60000 are removed.
                                    doc.remove(0, len >> 1);
                                }
                                sb.setLength(0);

                                sb.append(s).append('\n');
                                doc.insertString(doc.getLength(), sb.toString(), getAttr(s));

                                // Moving the caret to the end keeps the view on the newest line.
                                textPane.setSelectionStart(doc.getLength());
                                textPane.setSelectionEnd(doc.getLength());

                            }
                        } catch (IOException e) {
                            JOptionPane.showMessageDialog(null, "从BufferedReader读取错误：" + e);
                            System.out.println("读取流错误" + getClass().getName());
                        } catch (Exception ex) {
                            System.out.println("顶层错误：startByteArrayReaderThread");
                        }
                    }
                }).start();
    }
    static final Color WARN_COLOR = new Color(0xCC, 0x33, 0x00);
    static SimpleAttributeSet debugAttrs = new SimpleAttributeSet();
    static SimpleAttributeSet infoAttrs = new SimpleAttributeSet();
    static SimpleAttributeSet warnAttrs = new SimpleAttributeSet();
    static SimpleAttributeSet errorAttrs = new SimpleAttributeSet();
    static {
        // All four styles share the font and the 12-point size and differ only in colour.
        StyleConstants.setFontFamily(debugAttrs, "宋体");
        StyleConstants.setFontSize(debugAttrs, 12);
        StyleConstants.setForeground(debugAttrs, Color.GRAY);

        StyleConstants.setFontFamily(infoAttrs, "宋体");
        StyleConstants.setFontSize(infoAttrs, 12);
        StyleConstants.setForeground(infoAttrs, Color.black);

        StyleConstants.setFontFamily(warnAttrs, "宋体");
        StyleConstants.setFontSize(warnAttrs, 12);
        StyleConstants.setForeground(warnAttrs, WARN_COLOR);

        StyleConstants.setFontFamily(errorAttrs, "宋体");
        StyleConstants.setFontSize(errorAttrs, 12);
        StyleConstants.setForeground(errorAttrs, Color.red);
    }

    SimpleAttributeSet recentAttrs = ConsoleTextArea.infoAttrs;

    /**
     * A line starting with DEBUG, ERROR, FATAL, WARN or INFO sets the style and recentAttrs
     * remembers it. A line without such a word, such as a stack-trace line after an ERROR line,
     * keeps the previous style and so stays red.
     */
    private SimpleAttributeSet getAttr(String s) {
        if (s.startsWith("DEBUG")) {
            recentAttrs = debugAttrs;
        } else if (s.startsWith("ERROR") || s.startsWith("FATAL")) {
            recentAttrs = errorAttrs;
        } else if (s.startsWith("WARN")) {
            recentAttrs = warnAttrs;
        } else if (s.startsWith("INFO")) {
            recentAttrs = infoAttrs;
        }

        return recentAttrs;
    }
}
