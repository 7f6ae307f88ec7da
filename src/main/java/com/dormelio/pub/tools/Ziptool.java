/*
 * Every public method funnels into the private gzip or gunzip inside a catch, and failures go
 * through failText. failText logs the message and returns it for the caller's Ret or errInfo. The
 * serial variants chain Serialtool with zip and unzip, and the text variants add UTF-8 conversion.
 * Overloads without errInfo pass a fresh buffer that nobody reads.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具. One format on every side: GZIP, and UTF-8 for text, since the bytes travel between
 * processes and into DB blobs. Failures return null and are logged, and written into the given
 * Ret or errInfo; no checked exception is thrown.
 */
public class Ziptool {
	static Log log = LogFactory.getLog();

	private static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream out = new GZIPOutputStream(baos);
		try {
			out.write(data);
		} finally {
			// Closing finishes the deflater and writes the GZIP trailer, so toByteArray must come
			// after it.
			out.close();
		}
		return baos.toByteArray();
	}

	private static byte[] gunzip(byte[] data) throws Exception {
		// Bytes without a GZIP header already fail in this constructor, before the try below.
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read gives -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				baos.write(buf, 0, n);
			}
			return baos.toByteArray();
		} finally {
			// A corrupt body fails in read and still gets closed here.
			in.close();
		}
	}

	private static String failText(String act, Exception ex) {
		// A null ex marks a null input, giving e.g. "zip failed: null input".
		String s = act + " failed: " + (ex == null ? "null input" : ex.toString());
		log.error("%s", s);
		return s;
	}

	/**
	 * @return the compressed bytes, or null on failure (ret then holds the failure).
	 */
	public static byte[] zip(byte[] data, Ret ret) {
		if (data == null) {
			ret.setFailure(failText("zip", null));
			return null;
		}
		try {
			return gzip(data);
		} catch (Exception ex) {
			ret.setFailure(failText("zip", ex));
			return null;
		}
	}

	/**
	 * @return the original bytes, or null on failure (ret then holds the failure).
	 */
	public static byte[] unzip(byte[] data, Ret ret) {
		if (data == null) {
			ret.setFailure(failText("unzip", null));
			return null;
		}
		try {
			return gunzip(data);
		} catch (Exception ex) {
			ret.setFailure(failText("unzip", ex));
			return null;
		}
	}

	/**
	 * Serialtool.pushObject, then zip.
	 */
	public static byte[] serialAndZip(Object o, Ret ret) {
		// The serialized bytes go straight to zip; a null from pushObject is recorded by zip as a
		// null input.
		return zip(Serialtool.pushObject(o), ret);
	}

	/**
	 * unzip, then Serialtool.popObject. null on failure.
	 */
	public static Object unzipAndPop(byte[] data, Ret ret) {
		byte[] bb = unzip(data, ret);
		// A failed unzip stops before popObject; ret already holds the reason.
		if (bb == null) {
			return null;
		}
		return Serialtool.popObject(bb);
	}

	public static byte[] zipStringToByteArray(String s) {
		// The failure text goes into a buffer nobody reads, so only the log keeps it.
		return zipStringToByteArray(s, new StringBuffer());
	}

	/**
	 * UTF-8 text, zipped. null text or a failure gives null, with the reason in errInfo.
	 */
	public static byte[] zipStringToByteArray(String s, StringBuffer errInfo) {
		if (s == null) {
			errInfo.append(failText("zipStringToByteArray", null));
			return null;
		}
		try {
			return gzip(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			errInfo.append(failText("zipStringToByteArray", ex));
			return null;
		}
	}

	public static String unzipByteArrayToString(byte[] data) {
		return unzipByteArrayToString(data, new StringBuffer());
	}

	/**
	 * Unzips to UTF-8 text. null bytes (nothing stored) give ""; a failure gives null, with the
	 * reason in errInfo.
	 */
	public static String unzipByteArrayToString(byte[] data, StringBuffer errInfo) {
		if (data == null) {
			// null counts as nothing stored: it gives "" and writes nothing to errInfo or the log,
			// unlike a failure.
			return "";
		}
		try {
			return new String(gunzip(data), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			errInfo.append(failText("unzipByteArrayToString", ex));
			return null;
		}
	}
}
