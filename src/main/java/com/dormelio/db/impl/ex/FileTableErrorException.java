/*
 * SQLException for file-table failures. The vendor code holds one of the negative ERR_ constants,
 * and the two-argument constructor leaves SQLState null.
 */
package com.dormelio.db.impl.ex;

import java.sql.SQLException;

public class FileTableErrorException extends SQLException {
	public static final int ERR_FILE_NOT_EXIST = -1;
	public static final int ERR_FILE_FORMAT = -2;
	public static final int ERR_RECORD_CHECK = -3;
	
	public FileTableErrorException(String reason, int vendorCode) {
		this(reason, null, vendorCode);
	}
	
	public FileTableErrorException(String reason, String SQLState, int vendorCode) {
		super(reason, SQLState, vendorCode);
	}
}
