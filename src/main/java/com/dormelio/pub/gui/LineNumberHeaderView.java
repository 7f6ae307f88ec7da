/*
 * Draws line numbers beside whatever component sits in the viewport of the enclosing JScrollPane.
 * The view is looked up on every call and not stored, and watchView keeps one resize listener on
 * it: getPreferredSize and addNotify attach it, and removeNotify detaches it. When the view is
 * resized the header revalidates and repaints, so its width follows the largest line number and
 * its height follows the view.
 */
package com.dormelio.pub.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Line-number gutter for a JScrollPane: set it with setRowHeaderView. For a text component view
 * each line number is painted at the top of its line; for any other view one number is painted
 * per row of the given font's height.
 */
public class LineNumberHeaderView extends JComponent {
	private static final long serialVersionUID = 20090527L;
	private static final int MARGIN = 4;

	private Component watchedView;
	/**
	 * One shared instance, so watchView can detach exactly the listener it added; revalidate picks
	 * up the new preferred size, repaint the new numbers.
	 */
	private final ComponentAdapter viewResizeListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			revalidate();
			repaint();
		}
	};

	public LineNumberHeaderView(Font font) {
		setFont(font);
		setForeground(Color.GRAY);
		setOpaque(true);
	}

	/** The component shown in the main viewport of the scroll pane holding this header. */
	private Component getMainView() {
		// Null until the header sits inside a JScrollPane, and again after removal; every caller
		// handles a null view.
		JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		if (sp == null) {
			return null;
		}
		JViewport vp = sp.getViewport();
		return vp == null ? null : vp.getView();
	}

	private int getLineHeight() {
		// At least 1, so the divisions in getLineCount and paintComponent never divide by zero.
		return Math.max(1, getFontMetrics(getFont()).getHeight());
	}

	private int getLineCount(Component view) {
		if (view instanceof JTextComponent) {
			// Lines of text are the children of the document's root element, one per paragraph.
			return ((JTextComponent) view).getDocument().getDefaultRootElement().getElementCount();
		}
		if (view == null) {
			return 1;
		}
		// Example: a view 130 pixels tall with 16-pixel lines gives 130 / 16 = 8 rows.
		return Math.max(1, view.getHeight() / getLineHeight());
	}

	@Override
	public Dimension getPreferredSize() {
		Component view = getMainView();
		// Re-attaches the listener if the viewport now shows another component.
		watchView(view);
		FontMetrics fm = getFontMetrics(getFont());
		// Sized for at least two digits: with 7 lines the width is still that of "99", so short
		// texts don't give a narrower gutter.
		String widest = String.valueOf(Math.max(99, getLineCount(view)));
		int w = fm.stringWidth(widest) + 2 * MARGIN;
		// The larger of preferred and actual height, so the header never ends short of the view
		// beside it.
		int h = view == null ? getLineHeight() : Math.max(view.getPreferredSize().height, view.getHeight());
		return new Dimension(w, h);
	}

	private void watchView(Component view) {
		// The same component, including null twice, keeps its listener and is not registered a
		// second time.
		if (view == watchedView) {
			return;
		}
		if (watchedView != null) {
			watchedView.removeComponentListener(viewResizeListener);
		}
		watchedView = view;
		if (view != null) {
			view.addComponentListener(viewResizeListener);
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		watchView(getMainView());
	}

	@Override
	public void removeNotify() {
		// Detached before the superclass call so a removed header stops reacting to a view it no
		// longer belongs to.
		watchView(null);
		super.removeNotify();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		// Only the clip is filled, which keeps the opaque promise from the constructor without
		// repainting the whole column.
		g.fillRect(clip.x, clip.y, clip.width, clip.height);

		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		int right = getWidth() - MARGIN;
		Component view = getMainView();

		if (view instanceof JTextComponent) {
			JTextComponent tc = (JTextComponent) view;
			Element root = tc.getDocument().getDefaultRootElement();
			// Maps the clip's top and bottom pixels to document offsets and those to line indexes,
			// so only lines inside the repaint region are drawn.
			int first = root.getElementIndex(tc.viewToModel2D(new java.awt.Point(0, clip.y)));
			int last = root.getElementIndex(tc.viewToModel2D(new java.awt.Point(0, clip.y + clip.height)));
			for (int i = first; i <= last; i++) {
				try {
					Rectangle2D r = tc.modelToView2D(root.getElement(i).getStartOffset());
					if (r == null) {
						continue;
					}
					String s = String.valueOf(i + 1);
					// Adding the ascent turns the top of the line's first character into the text
					// baseline.
					int y = (int) r.getY() + fm.getAscent();
					// Right-aligned: x is the right edge minus the string width, which leaves
					// MARGIN pixels free.
					g.drawString(s, right - fm.stringWidth(s), y);
				} catch (BadLocationException ex) {
					// the document changed while painting; the next repaint catches up
				}
			}
			return;
		}

		int lineHeight = getLineHeight();
		int count = getLineCount(view);
		// Example: clip at y 40 with height 50 and 16-pixel lines gives first 2 and last min(count
		// - 1, 5), so numbers 3 to 6 are drawn.
		int first = clip.y / lineHeight;
		int last = Math.min(count - 1, (clip.y + clip.height) / lineHeight);
		for (int i = first; i <= last; i++) {
			String s = String.valueOf(i + 1);
			g.drawString(s, right - fm.stringWidth(s), i * lineHeight + fm.getAscent());
		}
	}
}
