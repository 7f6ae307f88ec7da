/*
 * A borderless window shows a progress bar, with an optional close button that calls
 * I_ProgressAct.cancelProgress. Progress is driven either by setValue and incValue calls or by
 * runFuzzyProgress, whose background thread steps the bar on a timer while runningFlag is set.
 * Repaints requested by this class go through the overridden update, which merges requests within
 * 240 ms and paints only while graphReady is set. setVisible keeps graphReady equal to the
 * window's visibility. close stops the timer loop and hides the window.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.wfconst.Const;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Closeable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * 进度条，有两种表示：带进度显示，不带进度显示（进度步进）<br>
 * 
 */
public class ProgressbarWindow extends JWindow implements Closeable {
	JProgressBar progress;
	String processBarText = "";
	final I_ProgressAct cancelAct;

	public ProgressbarWindow(String processBarText) {
		this(processBarText, null);
	}

	public ProgressbarWindow(String processBarText, I_ProgressAct progressAct) {
		Container container = this.getContentPane();
		this.cancelAct = progressAct;

		container.setLayout(new BorderLayout());
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		this.processBarText = processBarText;
		progress = new JProgressBar(0, 100);
		progress.setStringPainted(true); // 必须要，后面设置字符串才能显示出来
		progress.setString(processBarText);
		progress.setBackground(Color.LIGHT_GRAY);
		progress.setForeground(Color.blue);
		progress.setFont(Wftool.getDefaultFont());
		container.add(progress, BorderLayout.CENTER);

		if (cancelAct != null) {
			JButton b = new JButton();
			b.setText("");
			b.setIcon(Wftool.getIcon("close.gif", Const.WfIconType.Util));
			b.setPreferredSize(new Dimension(20, 20));
			b.setSize(20, 20);

			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// 处理取消
					cancelAct.cancelProgress();
				}

			});
			container.add(b, BorderLayout.EAST);
		}

		this.setBounds(Layouttool.getCenterBounds(480, 24));
		this.update(this.getGraphics());

	}

	/**
	 * The fuzzy thread checks this on each step; false freezes the bar without ending the thread.
	 */
	boolean runningFlag = true;
	private Thread backThread = null;
	/**
	 * Set only by close; it ends the fuzzy loop, after which the thread hides the window.
	 */
	private boolean shutdownFlag = false;
	/**
	 * Seconds added up by the fuzzy thread and shown after the text as text(n) once nonzero.
	 */
	final AtomicInteger timeLen = new AtomicInteger(0);

	public void continueProgress() {
		runningFlag = true;
		this.setVisible(true);
		;
	}

	public void pauseProgress(boolean barVisible) {
		runningFlag = false;
		this.setVisible(barVisible);
	}

	/**
	 * 重新定义显示方法，以改变内容图形可见性
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Hiding the window also stops queued repaints from painting.
		this.graphReady = b;
	}

	/***
	 * 不带具体进度显示的进度条（通过按一定时间步进假象实现）
	 * 
	 * @param estimateLen
	 *            :进度预估时长（单位：秒）
	 * @param stepLen
	 *            :每步长度（单位：秒）
	 * @param timeLenDisplay
	 *            :在文字后显示经过的时长（单位：秒）
	 */
	public void runFuzzyProgress(final int estimateLen, final int stepLen,
			final boolean timeLenDisplay) {
		this.setMaximum(estimateLen);
		backThread = new Thread() {
			public void run() {
				backThread = Thread.currentThread();
				setVisible(true);
				redraw();
				while (!shutdownFlag) {
					Toolfunc.sleep(stepLen * 1000);
					if (runningFlag) {
						int v = progress.getValue() + stepLen;
						// With estimateLen 10 and stepLen 3 the values are 3, 6, 9, then 12
						// reaches the maximum and wraps to 0, so the bar cycles until close.
						if (v >= estimateLen)
							v = 0;
						setValue(v);

						if (timeLenDisplay) {
							String ss = String.format("%s(%d)", processBarText,
									timeLen.addAndGet(stepLen));
							progress.setString(ss);
						}
					}
				}
				setVisible(false);
			}
		};
		backThread.start();
	}

	/**
	 * 进度值加1。
	 */
	public void incValue() {
		setValue(progress.getValue() + 1);
	}

	/**
	 * 进度值增加inc，且设置进度信息（text为null时不设置）。
	 */
	public void incValue(String text, int inc) {
		if (text != null)
			this.setText(text);
		setValue(progress.getValue() + inc);
	}

	/**
	 * 设置进度条的文本。
	 */
	public void setText(String text) {
		this.processBarText = text;
		// Keeps the elapsed-time suffix when the text changes during a timed fuzzy run.
		setProgressString();
	}

	/**
	 * 手工设置进度值，取值范围由minimum  和 maximum决定。
	 */
	public void setValue(int i) {
		this.progress.setValue(i);
		this.update(getGraphics());
	}

	/**
	 * 手工设置进度值增量。
	 */
	public void incValue(int inc) {
		setValue(progress.getValue() + inc);
		this.update(getGraphics());
	}

	public void setMaximum(int i) {
		this.progress.setMaximum(i);
	}

	public void setMinimum(int i) {
		this.progress.setMinimum(i);
	}

	/**
	 *关闭进度条窗口 
	 */
	public void close() {
		// Interrupts the timer thread and sets shutdownFlag so its loop exits, then hides the
		// window and disables painting.
		if (backThread != null)
			backThread.interrupt();
		System.out.println("bar value:" + progress.getValue());
		shutdownFlag = true;
		graphReady = false;
		this.setVisible(false);
	}

	public void redraw() {
		this.update(this.getGraphics());
	}

	private void setProgressString() {
		if (timeLen.get() != 0) {
			String ss = String.format("%s(%d)", processBarText, timeLen.get());
			progress.setString(ss);
		}
		else
			progress.setString(processBarText);
	}

	boolean graphReady = false;

	// 更新内容显示，合并240ms内的多次更新请求

	private long timeForUpdate = 0;;

	/**
	 * The first request sets timeForUpdate 240 ms ahead, and later requests return at once while
	 * it is nonzero. The runnable handed to Wftool.invokeLater sleeps until that time, clears the
	 * mark, and paints with the Graphics captured by the first request. Nothing is painted if
	 * graphReady is false or getGraphics returned null.
	 */
	public void update(final Graphics g) {
		synchronized (this) {
			if (timeForUpdate != 0)
				// 表示已经有一个更新正在进行，不需要再有一个
				return;

			timeForUpdate = System.currentTimeMillis() + 240L;
		}

		Wftool.invokeLater(new Runnable() {
			public void run() {
				// 不到时间，一直休眠
				while (System.currentTimeMillis() < timeForUpdate) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
					}
				}
				// Cleared under the same lock as the check above, so the next request can schedule
				// a new repaint.
				synchronized (ProgressbarWindow.this) {
					timeForUpdate = 0;
				}
				// 到时间开始执行
				if (graphReady && g != null)
					ProgressbarWindow.super.update(g);
			}
		});
	}

}
