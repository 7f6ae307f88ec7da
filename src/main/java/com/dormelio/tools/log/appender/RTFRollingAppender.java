package com.dormelio.tools.log.appender;

import java.io.File;

import org.apache.log4j.RollingFileAppender;

/**
 * 此文件为Rolling(textfile)文件附加器，日志文件已有内容时不再写入头部。
 */
public class RTFRollingAppender extends RollingFileAppender {
	/**
	 * Don't write header if file exists (and is larger than 0).
	 */
	@Override
	protected void writeHeader() {
		// fileName is the configured log path; a missing file has length 0, so new or empty files
		// still get the header.
		File file = new File(fileName);

		// don't write header if file exists (and is larger than 0)
		if (file.length() > 0) return;

		super.writeHeader();
	}
}
