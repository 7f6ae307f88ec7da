/*
 * Read-only Swing panel shared by two node types. It formats a TdAct_Query_LogBean or an
 * SQueueAct_Query_LogBean into labelled lines in a scrolling text area, and falls back to
 * String.valueOf for anything else, null included.
 */
package com.dormelio.agent.dagent.td.logviews;

import com.dormelio.agent.I_NodeLogViewer;
import com.dormelio.agent.dagent.squeue.logbeans.SQueueAct_Query_LogBean;
import com.dormelio.agent.dagent.td.logbeans.TdAct_Query_LogBean;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Log viewer of TdAct_Query and SQueueAct_Query: shows the alias and the sql of the log bean.
 */
public class TdAct_Query_LogViewForm extends JPanel implements I_NodeLogViewer {

	private final JTextArea textArea = new JTextArea();

	public TdAct_Query_LogViewForm() {
		super(new BorderLayout());
		textArea.setEditable(false);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	@Override
	public void viewLogBean(Object currentInst) {
		StringBuilder s = new StringBuilder();
		if (currentInst instanceof TdAct_Query_LogBean) {
			TdAct_Query_LogBean b = (TdAct_Query_LogBean) currentInst;
			s.append("alias: ").append(b.getAlias()).append('\n');
			s.append("sql:\n").append(b.getSql());
		} else if (currentInst instanceof SQueueAct_Query_LogBean) {
			SQueueAct_Query_LogBean b = (SQueueAct_Query_LogBean) currentInst;
			s.append("alias: ").append(b.getAlias()).append('\n');
			s.append("clearBeforeFill: ").append(b.isClearBeforeFill()).append('\n');
			s.append("sql:\n").append(b.getSql());
		} else {
			s.append(String.valueOf(currentInst));
		}
		textArea.setText(s.toString());
		// Resets the caret so long SQL opens at its first line rather than at its end.
		textArea.setCaretPosition(0);
	}
}
