/*
 * Sends everything printed to System.out into a styled, non-wrapping text pane. The constructor of
 * the single instance replaces System.out with a PrintStream over a LogStream and starts a
 * background thread that reads the LogStream's input stream line by line. Each line is appended in
 * a colour picked from its log-level prefix, the oldest half of the text is dropped once the pane
 * grows past the limit, and the caret is moved to the end. The last chosen style lives in
 * recentAttrs, so lines without a prefix keep the previous line's colour.
 */
package com.dormelio.log;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * 将System.out重定向后显示在JTextPane里
 */
public class LogTextPane extends JTextPane {

	/**
	 * Created lazily by getLogTextPane; stays null if the constructor threw.
	 */
	private static LogTextPane logTextPane = null;
	Document doc;
	/**
	 * Checked before each append: at 100000 characters the first 50000 are removed before the next
	 * line is inserted.
	 */
	private static final int maxCharsInLogText = 99999;

	private LogTextPane() throws IOException {
		initComponents();
		doc = this.getDocument();
		LogStream ls = new LogStream();
		PrintStream ps = new PrintStream(ls.getOutputStream());
		// Replaces stdout for the whole process, so from here on every System.out print, including
		// this class's own error messages, goes through the pipe read below.
		System.setOut(ps);
		startConsoleReaderThread(ls.getInputStream());
	}

	/**
	 * Returns null when construction failed with IOException, and a later call tries to build the
	 * pane again.
	 */
	public static LogTextPane getLogTextPane() {
		if (logTextPane == null) {
			try {
				logTextPane = new LogTextPane();
			} catch (IOException ex) {
			}
		}
		return logTextPane;
	}

	private void initComponents() {
	}	

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// A fixed 4000-pixel width, together with not tracking the viewport width, keeps long
		// lines unwrapped so an enclosing scroll pane scrolls sideways.
		d.width = 4000;
		return d;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	/**
	 * The thread runs until readLine returns null or an exception ends the loop; nothing restarts
	 * it.
	 */
	private void startConsoleReaderThread(InputStream inStream) {
		final BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				try {
					String s = "";
					while ((s = br.readLine()) != null) {
						int len = doc.getLength();
						// 超过上限时删掉前一半内容
						if (len > maxCharsInLogText) {
							// len >> 1 is half the length, rounded down: 100001 characters lose
							// the first 50000.
							doc.remove(0, (len >> 1));
						}
						sb.setLength(0);
						sb.append(s).append('\n');
						doc.insertString(doc.getLength(), sb.toString(), getAttr(s));
						// Putting both selection ends at the document end moves the caret there,
						// so the view follows the newest line.
						setSelectionStart(doc.getLength());
						setSelectionEnd(doc.getLength());
					}
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null, "从BufferedReader读取错误：" + e);
					System.out.println("读取流错误" + this.getClass().getName());
				} catch (Exception ex) {
					System.out.println("顶层错误：startByteArrayReaderThread");
				}
			}
		}).start();
	}
	static final Color WARN_COLOR = new Color(204, 51, 0);
	static SimpleAttributeSet debugAttrs = new SimpleAttributeSet();

	static {
		StyleConstants.setFontFamily(debugAttrs, "宋体");
		StyleConstants.setFontSize(debugAttrs, 12);
		StyleConstants.setForeground(debugAttrs, Color.GRAY);
	};
	static SimpleAttributeSet infoAttrs = new SimpleAttributeSet();

	static {
		StyleConstants.setFontFamily(infoAttrs, "宋体");
		StyleConstants.setFontSize(infoAttrs, 12);
		StyleConstants.setForeground(infoAttrs, Color.black);
	};
	static SimpleAttributeSet warnAttrs = new SimpleAttributeSet();

	static {
		StyleConstants.setFontFamily(warnAttrs, "宋体");
		StyleConstants.setFontSize(warnAttrs, 12);
		StyleConstants.setForeground(warnAttrs, WARN_COLOR);
	};
	static SimpleAttributeSet errorAttrs = new SimpleAttributeSet();

	static {
		StyleConstants.setFontFamily(errorAttrs, "宋体");
		StyleConstants.setFontSize(errorAttrs, 12);
		StyleConstants.setForeground(errorAttrs, Color.red);
	};
	/**
	 * Per-pane state that starts as the info style, so lines before any level prefix show in
	 * black.
	 */
	SimpleAttributeSet recentAttrs = infoAttrs;

	/**
	 * 按行首的日志级别选择样式，无级别的行沿用上一行的样式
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
