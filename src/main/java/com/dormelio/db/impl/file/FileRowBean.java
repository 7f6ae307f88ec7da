/*
 * Reusable holder for one raw file line. setToRow points it at a new line number and text and
 * empties rawSplitInfo, so split notes from the previous line do not carry over; toString prints
 * all three fields.
 */
package com.dormelio.db.impl.file;

import java.io.Serializable;

public class FileRowBean implements Serializable {
	private static final long serialVersionUID = 20090527L;
	
	public int rowNo;
	public String rawText;
	public StringBuffer rawSplitInfo = new StringBuffer();
	
	public void setToRow(int rowNo, String rawText) {
		this.rowNo = rowNo;
		this.rawText = rawText;
		rawSplitInfo.setLength(0);
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("rowNo=").append(rowNo).append(";rawText=[").append(rawText).append("];rawSplitInfo=").append(this.rawSplitInfo);
		return sb.toString();
	}
}
