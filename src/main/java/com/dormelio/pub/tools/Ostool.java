/*
 * Starts external programs and collects their output. exEditor writes text to a temporary file,
 * opens it in an editor through runShell and can read the edited text back. runExplorer opens a
 * directory the same way on a background thread. runShell builds a ProcessBuilder with stderr
 * merged into stdout, starts a ProcessMonitorThread that shares a shutdown flag, and then runs
 * runProcess either inline or on a new thread. runProcess polls the output until the stream ends,
 * the flag shortens the wait, or the time budget runs out, then reports through the
 * I_ProcessCallback. command is a separate blocking path built on Runtime.exec.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.ProcessMonitorThread;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 与系统有关的工具<br>
 */
public class Ostool {
	/**
	 * Shared logger for exEditor, command and readStream; exEditor also passes it to runShell.
	 */
	public static final Log log = LogFactory.getLog();

	/**
	 * 调用RunShell执行命令。<br>
	 * 这个方法主要用于应用外部编辑器...等特殊场合...
	 * 
	 * @param String
	 *            exEditorTool
	 * @param String
	 *            content :待编辑的初始文本
	 * @param String
	 *            tempFileName :写入文件名，若为null或空字符串，则使用缺省文件名。如果没有相对或绝对路径，则在程序所在目录下的temp目录
	 * @param String
	 *            writebackWarningText :若为null或空字符串，则执行结果不会返回本函数；若用户选择写回，则返回编辑后的文本
	 * @return String 若返回null则表示发生异常或用户未选择写回文件。
	 */
	public static String exEditor(String exEditorTool, String content,
			String tempFileName, final String writebackWarningText) {
		if (exEditorTool.isEmpty()) {
			Wftool.messageDialog(false, "没有配置外部编辑工具。");
			return null;
		}
		// --------------------
		final StringBuffer info = new StringBuffer();
		// Only the finish callback sets this, after reading the file back successfully; runShell
		// is called synchronously below, so the flag is settled by the time the method returns.
		final AtomicBoolean readNewTextFlag = new AtomicBoolean(false);
		final StringBuffer newTextBuf = new StringBuffer();

		if (tempFileName == null || tempFileName.isEmpty())
			tempFileName = "temp_bca_edit.txt"; // 缺省文件名

		final String fn;
		// A name that contains a slash or backslash is used as given. A bare name such as
		// notes.txt becomes temp/notes.txt, relative to the working directory, and the default
		// name goes there too.
		if (tempFileName.contains("\\") || tempFileName.contains("/"))
			fn = tempFileName;
		else
			fn = "temp" + File.separator + tempFileName; // 产生一个临时文件名

		// 存储文本到临时文件
		Filetool.saveStringToTextFile(fn, content);
		// -------------------------
		I_ProcessCallback callback = new I_ProcessCallback() {
			@Override
			public void onInputStream(String string) {
			}

			@Override
			public void onErrorStream(String string) {
			}

			// Runs after the editor process ends. The user is asked only when writebackWarningText
			// is non-empty, and only a confirmed, successfully read file fills newTextBuf. The
			// temp file is deleted on this path and on both failure paths.
			@Override
			public void onProcessFinish(String string, Object... args) {
				StringBuffer info = new StringBuffer();
				if (writebackWarningText != null
						&& !writebackWarningText.isEmpty()) {

					boolean confirm = Wftool.confirmDialog("文本读取",
							writebackWarningText);
					if (confirm) {
						// 用户选择将编辑的文本重新读回
						String newText = Filetool.readStringFromTextFile(fn,
								new int[] { 0 }, new Ret());
						if (newText != null) {
							readNewTextFlag.set(true);
							newTextBuf.append(newText);
						}
					}
					else {
						log.error("readStringFromTextFile <%s> error: %s",
								fn, info);
					}
				}

				// 无论是否写回，都要删除临时文件
				Filetool.deleteFile(fn);
			}

			@Override
			public void onProcessAbort(String string, Object... object) {
				// 无论是否写回，都要删除临时文件
				Filetool.deleteFile(fn);
			}

			@Override
			public void onRunningException(Exception ex, Object... object) {
				// 无论是否写回，都要删除临时文件
				Filetool.deleteFile(fn);

				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
			}
		};

		// 执行RunShell
		// The tool and the file name are passed as separate arguments.

		runShell(false, ".", Long.MAX_VALUE, callback, info, log,
				exEditorTool, fn);

		// Returns null when no write-back was requested, the user declined, or reading failed.
		// Long.MAX_VALUE in the call above leaves the time budget practically unlimited.
		return readNewTextFlag.get() ? newTextBuf.toString() : null;

	}

	/**
	 * 调用RunShell执行命令，并获得该命令的返回(String)。<br>
	 *
	 * @param maxRunLen_ms
	 *            :超时时间，单位ms。若设置为0，则无限等待
	 * @param useIndependenceThread
	 *            是否使用独立线程去执行进程
	 * @param startDir
	 *            :工作目录
	 * @param callback
	 *            :执行时交互响应。当进程由于超时、异常、正常结束时调用
	 * @param info
	 *            :执行信息返回
	 * @param log
	 *            :null: 使用缺省日志器
	 * @param commandString
	 *            :命令语句；使用""来表达双引号；使用\"表达该双引号为单一参数的一部分；
	 * @return boolean 该命令是否执行成功（使用独立线程时启动后即返回true）
	 */
	public static boolean runShell(boolean useIndependenceThread,
			String startDir, long maxRunLen_ms, I_ProcessCallback callback,
			StringBuffer info, Log log, String... commandString) {

		// Each vararg becomes one process argument in the List overload, which does the real work.
		List<String> args = new ArrayList<String>(commandString.length);
		for (String arg : commandString)
			args.add(arg);

		return runShell(useIndependenceThread, startDir, maxRunLen_ms,
				callback, info, args, log);
	}

	/**
	 * 参考runShell(boolean,String,long,I_ProcessCallback,StringBuffer,Log,String...)。<br>
	 */
	public static boolean runShell(boolean useIndependenceThread,
			String startDir, final long maxRunLen_ms,
			I_ProcessCallback callback, StringBuffer info, List<String> args,
			Log log) {
		// A null log falls back to the default logger; logForThread exists because the anonymous
		// thread needs a final reference.
		if (log == null)
			log = LogFactory.getLog();
		final Log logForThread = log;

		StringBuffer localInfo = new StringBuffer();
		final AtomicBoolean shutDownFlag = new AtomicBoolean();

		ProcessBuilder builder = new ProcessBuilder(args);
		// All output then arrives through getInputStream. Under the ProcessBuilder contract the
		// separate error stream reports no data.
		builder.redirectErrorStream(true);

		File dir = new File(startDir);

		// 设置工作目录后才能调用外部工具
		if (dir != null) {
			// Turns backslashes into slashes and collapses /./ segments in the absolute path
			// before it becomes the working directory.
			String sdir = dir.getAbsolutePath().replace('\\', '/')
					.replace("/./", "/"); // 必须转换为标准路径，否则进程执行可能找不到目录

			dir = new File(sdir);
		}

		if (dir != null) {
			builder.directory(dir);
			localInfo.append("run shell <")
					.append(Stringtool.getAllStringsInList(args, " "))
					.append("> at ").append(dir.getAbsolutePath()).append('\n');
			if (SGlobal.debugLogEnable)
				log.debug(localInfo.toString());
			// info gets a newline, then the command line and directory, before the process starts.
			info.append('\n').append(localInfo);
		}

		final Process process;
		try {
			process = builder.start();
			// 启动进程监控线程
			ProcessMonitorThread mt = new ProcessMonitorThread(process,
					shutDownFlag);
			mt.start();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			info.append(ex.toString());
			// If the start fails, the callback receives the exception and false is returned, so
			// runProcess never runs.
			if (callback != null) {
				try { // 为保证异常原因的传播，需要显式处理一下finally
					callback.onRunningException(ex);
				} finally {
				}
			}
			return false;
		}

		// With an independent thread the method returns true as soon as the thread starts. The
		// real outcome, the callbacks and later appends to info all arrive on that thread.
		if (useIndependenceThread) {
			// 使用独立线程执行进程
			Thread thread = new Thread() {
				@Override
				public void run() {
					runProcess(process, maxRunLen_ms, shutDownFlag, callback,
							info, logForThread);
				}
			};

			thread.start();
			return true;
		}
		else {
			return runProcess(process, maxRunLen_ms, shutDownFlag, callback,
					info, log);
		}
	}

	/**
	 * 执行进程，并读取其输出。当进程由于超时、异常、正常结束时调用callback
	 * 
	 * @param process
	 *            :进程
	 * @param callback
	 *            :执行时交互响应
	 * @param info
	 *            :执行信息返回
	 * @param log
	 *            :日志器
	 * @return boolean 发生IO异常时返回false
	 * @param shutDownFlag
	 * 
	 */
	private static boolean runProcess(Process process, long maxRunLen_ms,
			AtomicBoolean shutDownFlag, I_ProcessCallback callback,
			StringBuffer info, Log log) {
		try {
			StringBuilder sb = new StringBuilder(1000);

			InputStream istream = process.getInputStream();
			InputStream estream = process.getErrorStream();
			int bufBytes;
			// 0 means no limit. Otherwise remainLen is charged 100 on every loop pass, whatever
			// sleep was used, so the limit counts passes: 5000 allows 50 passes of 1 or 100 ms
			// each.
			boolean waitForever = (maxRunLen_ms == 0);
			int nextSleep = 100;
			long remainLen = maxRunLen_ms;
			while (waitForever || remainLen > 0) {
				// Once the shared flag is raised, at most two more passes are allowed (200 / 100)
				// and unlimited waiting is switched off.
				if (shutDownFlag.get()) {
					// 已经通知停车，则缩短剩余等待时间到200ms
					if (remainLen > 200)
						remainLen = 200;
					waitForever = false;
				}

				try {// nextSleep 是为了适时响应进程结束
					Thread.sleep(nextSleep);
				} catch (InterruptedException sleepEx) {
				}
				// available() keeps the read from blocking. At most 8192 bytes are taken per pass,
				// and after data the next sleep drops to 1 ms so busy output is drained quickly.
				bufBytes = istream.available();
				if (bufBytes > 0) {
					bufBytes = Math.min(bufBytes, 8192);
					byte[] ibuf = new byte[bufBytes];
					int c = istream.read(ibuf, 0, bufBytes);
					if (c == -1) {
						// 流已结束
						istream.close();
						break;
					}
					else {
						// Decoded with the platform default charset, passed to the callback and
						// accumulated for onProcessFinish.
						String s = new String(ibuf);
						if (callback != null)
							callback.onInputStream(s);
						sb.append(s);

						nextSleep = 1;
					}
				}
				else {
					nextSleep = 100;
				}

				// Because stderr is merged in runShell, this stream normally has nothing
				// available, and this branch ends the pass and charges the 100.
				bufBytes = estream.available();
				if (bufBytes <= 0) {
					nextSleep = 100;
					remainLen -= 100;
					continue;
				}

				bufBytes = Math.min(bufBytes, 8192);
				byte[] ibuf = new byte[bufBytes];
				int c = estream.read(ibuf, 0, bufBytes);
				if (c != -1) {
					String s = new String(ibuf);
					if (callback != null)
						callback.onErrorStream(s);
					sb.append(s);
					nextSleep = 1;
					remainLen -= 100;
					continue;
				}
				else {
					// 流已结束
					estream.close();
					break;
				}
			}

			// Any exit with the flag unset, including a break at end of stream, takes this path:
			// info records a timeout and the process is destroyed.
			if (!shutDownFlag.get()) {
				// 没有自动停车的，说明是超时起的作用
				info.append("runShell timeout.");
				log.warn("runShell timeout : (%s)", process);
				process.destroy();
			}

			String respText = sb.toString();
			if (SGlobal.debugLogEnable) {
				log.debug("process:(" + process + "), response:(" + respText
						+ ")");
			}
			// onProcessFinish receives all collected output, and true is returned even after a
			// timeout.
			if (callback != null) {
				try { // 为保证异常原因的传播，需要显式处理一下finally
					callback.onProcessFinish(respText);
				} finally {
				}
			}
			return true;

		} catch (IOException ex) {
			// An IOException while reading ends the run: it is logged, appended to info, passed to
			// onRunningException, and false is returned.
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			info.append(ex.toString());
			log.error(info.toString());
			if (callback != null) {
				try { // 为保证异常原因的传播，需要显式处理一下finally
					callback.onRunningException(ex);
				} finally {
				}
			}
		}
		return false;

	}

	/**
	 * 运行外部文件管理器
	 * 
	 * @param String
	 *            dir :目录
	 */
	public static void runExplorer(String dir, Log log) {
		if (log == null)
			log = LogFactory.getLog();

		StringBuffer info = new StringBuffer();

		File f = new File(dir);

		// 执行RunShell
		String arg = String.format("\"%s\"", f.getAbsolutePath());

		// Runs on its own thread with no callback, so this returns at once; the quoted absolute
		// path is passed as one argument.
		runShell(true, ".", Long.MAX_VALUE, null, info, log, "explorer", arg);

	}

	/**
	 * 执行命令，并返回其标准输出和错误输出的文本。
	 */
	public static String command(String cmdText) {
		try {
			// Runtime.exec(String) splits cmdText on whitespace into the program and its
			// arguments.
			Process p = Runtime.getRuntime().exec(cmdText);
			StringBuffer sb = new StringBuffer();
			final StringBuffer esb = new StringBuffer();
			final InputStream es = p.getErrorStream();
			// The error stream is drained on its own thread so neither pipe can fill up.
			Thread et = new Thread() {
				@Override
				public void run() {
					try {
						readStream(esb, es);
					} catch (IOException ex) {
						log.error(Toolfunc.getCallLocation(ex.getStackTrace())
								+ ":" + ex.getMessage(), ex);
					}
				}
			};
			et.start();
			// Stdout is read on the calling thread until it ends; after the join, stderr text is
			// appended after all stdout text rather than interleaved.
			readStream(sb, p.getInputStream());
			try {
				et.join();
			} catch (InterruptedException ie) {
				// Restores the interrupt status; whatever esb holds by then is still appended.
				Thread.currentThread().interrupt();
			}
			sb.append(esb);
			return (sb.toString());
		} catch (IOException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			return "error:" + ex.toString();
		}
	}

	/**
	 * Reads line by line with the default charset, ending each line with \n, then closes the
	 * reader and the stream.
	 */
	private static void readStream(StringBuffer sb, InputStream is)
			throws IOException {
		InputStreamReader bi = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(bi);
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line).append("\n");
		}
		Toolfunc.closeX(br);
		Toolfunc.closeX(is);
	}

}
