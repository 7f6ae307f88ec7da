/*
 * Read-only Swing panel that renders a TdAct_Proc_LogBean as two labelled lines in a scrolling
 * text area. Any other object is shown through String.valueOf, so a null argument reads as "null".
 */
package com.dormelio.agent.dagent.td.logviews;

import com.dormelio.agent.I_NodeLogViewer;
import com.dormelio.agent.dagent.td.logbeans.TdAct_Proc_LogBean;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Log viewer of TdAct_Proc: shows the alias and the procedure name of the log bean.
 */
public class TdAct_Proc_LogViewForm extends JPanel implements I_NodeLogViewer {

	private final JTextArea textArea = new JTextArea();

	public TdAct_Proc_LogViewForm() {
		super(new BorderLayout());
		// Not editable, because the text is only a view of the bean.
		textArea.setEditable(false);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	@Override
	public void viewLogBean(Object currentInst) {
		StringBuilder s = new StringBuilder();
		if (currentInst instanceof TdAct_Proc_LogBean) {
			TdAct_Proc_LogBean b = (TdAct_Proc_LogBean) currentInst;
			s.append("alias: ").append(b.getAlias()).append('\n');
			s.append("procName: ").append(b.getProcName());
		} else {
			s.append(String.valueOf(currentInst));
		}
		textArea.setText(s.toString());
		// Puts the caret at the start, so the view opens at the first line after the text is
		// replaced.
		textArea.setCaretPosition(0);
	}
}
