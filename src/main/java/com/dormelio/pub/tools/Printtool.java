/*
 * Produces PDF reports with JasperReports. compileReport keeps each compiled jrxml in a static map
 * keyed by its file name, and printToPdf fills the cached report with string parameters and writes
 * the PDF through Filetool.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperRunManager;

/**
 * 打印工具，采用jasper。<br>
 * 
 * 
 */
public class Printtool {

	private static final Map<String, JasperReport> reportBuffer = new HashMap<String, JasperReport>();

	public static JasperReport compileReport(String sfile, boolean rebuild)
			throws JRException {
		// 如果编译文件更新了（且前面已经编译过了），需要设置rebuild为true，重新编译
		JasperReport rep = reportBuffer.get(sfile);
		// A cached report is reused until a caller passes rebuild true, so edits to the source
		// file have no effect before that; printToPdf always passes false.
		if (rep == null || rebuild) {
			rep = JasperCompileManager.compileReport(sfile);
			reportBuffer.put(sfile, rep);
		}
		return rep;

	}

	/**
	 * 打印pdf文件。<br>
	 * 
	 * @param repSFile
	 *            :jrxml报表文件名
	 * @param parameters
	 *            :报表参数
	 * @param targetFileName
	 *            :产生的报表文件名
	 * @param autoOpenReader
	 *            :未使用
	 * @return Ret
	 * @throws JRException
	 */
	public static Ret printToPdf(String repSFile, Map<String, String> parameters,
			String targetFileName, boolean autoOpenReader) throws JRException {

		JasperReport report = compileReport(repSFile, false);

		// The String map is copied into the Map<String, Object> that runReportToPdf takes. The Ret
		// from saving the bytes becomes the result.
		byte[] pdf = JasperRunManager.runReportToPdf(report, new HashMap<String, Object>(parameters));
		StringBuffer info = new StringBuffer();
		Ret ret =Filetool.saveBytesToBinaryFile(pdf, targetFileName);

		return ret;
	}

}
