/*
 * Static helpers for file-system work: path and separator normalization, existence checks and
 * directory creation, Swing file choosers owned by AbstractApp.getApp().getMainFrame(), and
 * reading and writing of text, bytes, serialized objects and Properties. They also cover file
 * merging, encoding conversion, log-file rotation and removal of generated class files. Separator
 * handling rests on reverstFileSepa and fsepa: the foreign separator in an incoming path is
 * swapped for the native one before the path is joined or split. Many methods report failure
 * through a Ret, StringBuffer out-parameters or a null or false return, and log it through the
 * shared static log, rather than throwing. No state is shared between calls apart from these
 * constants and the log.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.util.GenericFileFilter;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Filetool {
    static final Log log = LogFactory.getLog();
    /**
     * The separator of the other platform family: backslash when the native separator is '/',
     * otherwise '/'. Path helpers replace it with File.separatorChar, so "a\\b/c" becomes "a/b/c"
     * on Unix and "a\\b\\c" on Windows.
     */
    final static char reverstFileSepa = File.separatorChar == '/' ? '\\' : '/';

    /**
     * Opens a save-style chooser at parentDir, which is first normalized to native separators and,
     * when autoCreatePath is true, created through isDirExist. Returns the absolute path of
     * whatever the chooser holds as its selection once the dialog closes. Any exception, including
     * one from building the chooser or finding the main frame, is logged and turned into null.
     */
    public static String chooserDir(String parentDir, String fileDesc, String extensions, boolean autoCreatePath) {
        String path = getOsSepaPath(parentDir);
        Filetool.isDirExist(path, autoCreatePath);
        File initDir = new File(path);
        try {
            JFileChooser fc = new JFileChooser(initDir);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            FileNameExtensionFilter filter = new FileNameExtensionFilter(fileDesc,
                    extensions);

            fc.setFileFilter(filter);
            // This selection mode replaces the FILES_ONLY set above, so the dialog selects
            // directories; the extension filter stays installed.
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.showSaveDialog(AbstractApp.getApp().getMainFrame());
            File f = fc.getSelectedFile();
            return f == null? null: f.getAbsolutePath();
        } catch (Exception ex) {
            log.error("%s : %s", ex.getClass().getName(), ex.getMessage());
            return null;
        }
    }

    /**
     * Shows a chooser over files in dir with the given extension filter, preselects
     * dir/defaultFileName and labels the approve button with approveButtonText. Returns the chosen
     * file's absolute path, or null when the user cancels or closes the dialog, or when an
     * exception is logged.
     */
    public static String chooserFile(String dir, String fileDesc, String extensions, boolean autoCreatePath, String approveButtonText, String defaultFileName) {
        String path = getOsSepaPath(dir);
        Filetool.isDirExist(path, autoCreatePath);
        File initDir = new File(path);
        try {
            JFileChooser fc = new JFileChooser(initDir);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            FileNameExtensionFilter filter = new FileNameExtensionFilter(fileDesc,
                    extensions);

            fc.setFileFilter(filter);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // initDir is built from the normalized path, so the preselected name uses the native
            // separator; for example, dir "out/x" and "a.csv" give "out/x/a.csv" on Unix.
            fc.setSelectedFile(new File(initDir + File.separator + defaultFileName));
            int i = fc.showDialog(AbstractApp.getApp().getMainFrame(), approveButtonText);
            if (i != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            File f = fc.getSelectedFile();
            return f == null? null: f.getAbsolutePath();
        } catch (Exception ex) {
            log.error("%s : %s", ex.getClass().getName(), ex.getMessage());
            return null;
        }
    }

    /**
     * Appends '.'+ext only when the last path segment has no dot anywhere. "data/report" with
     * "txt" gives "data/report.txt", while "data/report.v2" and "file.csv" are returned as they
     * are. Dots in directory names, as in "a.d/b", are ignored because only the segment after the
     * last separator is checked.
     */
    static public String fixExtensions(String fn, String ext) {
        // A '/' anywhere wins; '\\' is searched only when the name has no '/' at all.
        int idx = fn.lastIndexOf('/');
        if (idx == -1) {
            idx = fn.lastIndexOf('\\');
        }
        String sfn;
        if (idx != -1 && idx < fn.length()) {
            sfn = fn.substring(idx + 1);
        } else {
            sfn = fn;
        }

        // A name ending in a separator leaves sfn empty, so "dir/" comes back as "dir/.txt".
        if (sfn.indexOf('.') != -1) {
            return fn;
        }
        return fn + '.' + ext;
    }

    /**
     * Returns everything before the last '/' (or, when there is none, the last '\\'), without that
     * separator: "a/b/c.txt" gives "a/b", and a bare name gives "".
     */
    public static String getFilePath(String wholeFileName) {
        int i = wholeFileName.lastIndexOf("/");
        if (i == -1) {
            i = wholeFileName.lastIndexOf("\\");
        }
        if (i == -1) {
            return "";
        }
        return wholeFileName.substring(0, i);
    }

    /**
     * Builds a cheap fingerprint of a file: its length, its modification time and up to samples
     * characters read at distinct random positions. The sample count is capped by the file length,
     * so a short file is never asked for more distinct positions than it has. Returns null, after
     * logging, when the file cannot be read.
     */
    public static FileSummaryGeorage getFileSummaryGeorage(String fn, int samples) {
        samples = (int) Math.min(samples, new File(fn).length());
        FileSummaryGeorage g = new FileSummaryGeorage(0, 0, new int[samples], new char[samples]);
        try {
            File file = new File(fn);
            g.setSize(file.length());
            g.setModtime(file.lastModified());
            BufferedReader fr = new BufferedReader(new FileReader(file));
            int sampleHighLen = Math.min(Integer.MAX_VALUE, (int) g.getSize());

            // A TreeSet keeps the positions distinct and, drained with pollFirst, in ascending
            // order, so the reader only ever moves forward. The while loop keeps drawing until
            // there are enough distinct positions.
            TreeSet<Integer> postions = new TreeSet<Integer>();
            while (postions.size() < samples) {
                int pos = Numtool.nextRandom(0, sampleHighLen);
                postions.add(pos);
            }
            int idx = 0;
            int lastPos = 0;
            for (Integer samplePos = postions.pollFirst();
                    samplePos != null;
                    samplePos = postions.pollFirst()) {
                char[] cbuf = new char[1];
                // After each one-character read the reader sits one past lastPos, hence the minus
                // one. For positions 5 then 9 it skips 4 and reads, then skips 3 and reads.
                // checkFileSummaryGeorage replays exactly this arithmetic, so both sides read the
                // same characters.
                int skipLen = samplePos - lastPos - 1;
                if (skipLen > 0) {
                    fr.skip(skipLen);
                }
                fr.read(cbuf, 0, 1);
                lastPos = samplePos;
                // The recorded index is samplePos itself, the value the check loop feeds back into
                // the same skip formula.
                g.getIdxs()[idx] = lastPos;
                g.getSample()[idx] = cbuf[0];
                idx++;
            }
            fr.close();
            return g;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Verifies a file against a fingerprint from getFileSummaryGeorage. A length mismatch fails
     * fast without opening the file; otherwise each stored position is revisited in stored,
     * ascending order, and the first differing character returns false. The modification time is
     * not compared. Any exception is logged and yields false.
     */
    public static boolean checkFileSummaryGeorage(String fn, FileSummaryGeorage g) {
        try {
            File file = new File(fn);
            if (g.getSize() != file.length()) {
                return false;
            }

            BufferedReader fr = new BufferedReader(new FileReader(file));
            int lastPos = 0;
            int idx = 0;
            for (int samplePos : g.getIdxs()) {
                char[] cbuf = new char[1];
                int skipLen = samplePos - lastPos - 1;
                if (skipLen > 0) {
                    fr.skip(skipLen);
                }
                fr.read(cbuf, 0, 1);
                lastPos = samplePos;
                if (g.getSample()[idx] != cbuf[0]) {
                    fr.close();
                    return false;
                }
                idx++;
            }
            fr.close();
            return true;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Swaps every foreign separator for the native one; no other normalization is done.
     */
    public static String getOsSepaPath(String path) {
        return path.replace(reverstFileSepa, File.separatorChar);
    }

    /**
     * Does the same swap, then guarantees one trailing native separator: "a/b" becomes "a/b/" on
     * Unix, "a/b/" is kept, and "" stays "" instead of turning into a root separator.
     */
    public static String getOsSepaPathWithSepaEnd(String path) {
        path = path.replace(reverstFileSepa, File.separatorChar);
        if (path.length() == 0) {
            return "";
        }
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            return path;
        } else {
            return path + File.separatorChar;
        }
    }

    /**
     * Any name that contains a separator after normalization is taken as already located and
     * returned unchanged, even if it is relative; only a bare name is joined onto workDir. With
     * workDir "/w", "x.log" gives "/w/x.log", while "logs/x.log" stays "logs/x.log".
     */
    public static String getWholeFileName(String workDir, String sqlldrLogFileName) {
        sqlldrLogFileName = sqlldrLogFileName.replace(reverstFileSepa, File.separatorChar);
        if (sqlldrLogFileName.contains(File.separator)) {
            return sqlldrLogFileName;
        }
        return getOsSepaPathWithSepaEnd(workDir) + sqlldrLogFileName;
    }

    /**
     * Null or empty names give false without touching the file system.
     */
    public static boolean isFileExist(String filename) {
        if (filename == null || filename.length() == 0) {
            return false;
        }

        File f = new File(filename);
        return f.exists();
    }

    /**
     * Returns true only for an existing directory. When the directory is absent and createOnAbsent
     * is set, mkdir creates just the last path level, so a missing parent makes this return false.
     * An existing regular file at the path is warned about and reported as false.
     */
    public static boolean isDirExist(String dirname, boolean createOnAbsent) {
        if (dirname == null || dirname.length() == 0) {
            return false;
        }

        // substring(1) drops only the dot and keeps the separator, so "./data" becomes the start
        // dir + "/data".
        if (dirname.startsWith("./") || dirname.startsWith(".\\")) {
            dirname = Systool.getStartDir() + dirname.substring(1);
        }
        File f = new File(dirname);
        if (f.exists()) {
            if (f.isDirectory()) {
                return true;
            } else {
                log.warn(dirname + " exist but it seems not a directory. " + "please manually delete it, or workflow may not work correctly.");
                return false;
            }
        }

        if (createOnAbsent) {
            return f.mkdir();
        }
        return false;
    }

    /**
     * Renames or moves filename to destFileName with File.renameTo. The boolean result becomes the
     * Ret state, and an exception becomes a failure Ret carrying its text.
     */
    static public Ret renameFile(String filename, String destFileName) {
        File file = new File(filename);
        Ret ret = new Ret();
        if (file == null) {
            ret.setFailure("renameFile failed on " + filename + ": could not open file. ");
            log.error(ret.getInfoString());
            return ret;
        }
        try {
            boolean b = file.renameTo(new File(destFileName));
            return Ret.getRet(b, "");
        } catch (Exception ex) {
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * Writes the properties through a GBK writer. loadPropertiesFromFile reads with the same
     * charset, so a file round-trips only while both stay in step.
     */
    static public Ret savePropertiesToFile(Properties pro, String fileName, String commentText) {
        try {
            OutputStreamWriter stream = new OutputStreamWriter(new FileOutputStream(new File(fileName)), "GBK");
            pro.store(stream, commentText);
            stream.close();
            return Ret.getSuccessRet();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * Serializes obj into ./rd/<filename>, adding the ".rd" suffix when it is missing, and returns
     * the suffixed name, not the path, on success. The rd directory is relative to the working
     * directory and is not created here. If it is missing, the stream constructor throws, errInfo
     * gets the reason and null is returned.
     */
    static public String saveRunningData(Object obj, String filename
            , StringBuffer errInfo) {
        if (!filename.endsWith(".rd")) {
            filename += ".rd";
        }

        File file = new File("./rd/" + filename);
        if (file == null) {
            errInfo.append("saveRunningData failed on instance " + filename + ": could not open file. ");
            log.error(errInfo.toString());
            return null;
        }
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fs = new FileOutputStream(file);
            oos = new ObjectOutputStream(fs);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            fs.close();
            log.info("saveRunningData", 2, "saveRunningData on " + filename + " ok.");
            return filename;
        } catch (Exception ex) {
            errInfo.append("saveRunningData failed on instance " + filename + ": " + ex.getClass().getName() + " : " + ex.toString());
            log.error(errInfo.toString(), ex);
            return null;
        }
    }

    /**
     * Reads back one object written by saveSerializeFile or saveRunningData. ret is set to
     * success, or to a failure naming the file and the exception, and null is returned on failure.
     * Unlike saveRunningData, no directory or suffix is added to filename.
     */
    public static Object restoreObjFromSerialzeFile(String filename, Ret ret) {
        File file = new File(filename);

        ObjectInputStream ois = null;
        try {
            FileInputStream fs = new FileInputStream(file);
            ois = new ObjectInputStream(fs);
            Object obj = ois.readObject();
            ois.close();
            fs.close();
            log.info("restoreObjFromSerialzeFile", 2, "restoreObjFromSerialzeFile on " + filename + " ok. ");
            ret.setSuccess("");
            return obj;
        } catch (Exception ex) {
            ret.setFailure("restoreObjFromSerialzeFile failed on instance " + filename + ": " + ex.getClass().getName() + " : " + ex.toString());
            log.error(ret.getInfoString(), ex);
            return null;
        }
    }

    /**
     * Uses the JVM's file.encoding property as the charset.
     */
    static public Ret saveStringToTextFile(String filename, String content) {
        return saveStringToTextFile(filename, content, System.getProperty("file.encoding"));
    }

    /**
     * Overwrites filename with content in the given encoding; null content produces an empty file.
     * The size in the success message is content.length(), a character count, not the encoded byte
     * count. Only IOException is caught, which includes an unknown encoding, and the writer is
     * closed in finally either way.
     */
    static public Ret saveStringToTextFile(String filename, String content, String encoding) {
        if (content == null) {
            content = "";
        }

        PrintWriter out = null;
        try {
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), encoding));
            out.write(content);
            out.flush();
            String s = String.format("存盘成功。文件：%s,字节数：%d.\n", filename, content.length());
            if (SGlobal.debugLogEnable) {
                log.debug(s);
            }
            return Ret.getSuccessRet(s);
        } catch (IOException ex) {
            String s = "saveStringToTextFile failed on " + filename + ": " + ex.getClass().getName() + " : " + ex.toString();
            log.error(s);
            return Ret.getFailureRet(s);
        } finally {
            Toolfunc.closeX(out);
        }
    }

    /**
     * Reads all lines; readLines must be a one-element array, and it receives the line count.
     */
    public static String readStringFromTextFile(String filename, int[] readLines, Ret ret) {
        return readStringFromTextFile(filename, Integer.MAX_VALUE, readLines, ret);
    }

    /**
     * Reads all lines for a caller that does not need the line count.
     */
    public static String readStringFromTextFile(String filename, Ret ret) {
        return readStringFromTextFile(filename, Integer.MAX_VALUE, new int[]{0}, ret);
    }

    static public Ret deleteFile(String filename) {
        return deleteFile(filename, false);
    }

    /**
     * Deletes one file; the returned Ret reflects only the result of File.delete. With
     * removeEmptyDir, deleteFilePathAndParent then deletes the parent directory and each further
     * ancestor for as long as each is empty. An exception on the way is caught and turned into a
     * failure Ret.
     */
    static public Ret deleteFile(String filename, boolean removeEmptyDir) {
        File file = new File(filename);
        try {
            boolean b = file.delete();
            if (SGlobal.debugLogEnable) {
                log.debug("delete file:%s, return : %b", filename, b);
            }

            if (removeEmptyDir) {
                File p = file.getParentFile();
                if (p != null) {
                    Filetool.deleteFilePathAndParent(p);
                }
            }
            return Ret.getRet(b, "");
        } catch (Exception ex) {
            Ret ret = Ret.getFailureRet(String.format("deleteFile <%s> error: %s", filename, ex.toString()));
            log.error(ret.getInfoString());
            return ret;
        }
    }

    /**
     * File.length gives 0 for a missing file, so a result of 0 does not prove that an empty file
     * exists.
     */
    public static long getFileLength(String filename) {
        File file = new File(filename);
        if (file == null) {
            log.error("readStringFromTextFile failed on " + filename + ": could not open file. ");
            return -1;
        }

        return file.length();
    }

    /**
     * Wraps the name in a File and defers to the File overload; readLines must have length one.
     */
    static public String readStringFromTextFile(String filename, int maxLines, int[] readLines, Ret ret) {
        assert readLines.length == 1;
        File file = new File(filename);
        return readStringFromTextFile(file, maxLines, readLines, ret);
    }

    /**
     * Loads a file into a byte array sized to its length, capped at 100,000,000 bytes with a
     * warning, using a single read call. ret gets success or the exception message, and null is
     * returned on failure.
     */
    public static byte[] readByteArrayFromFile(String filename, Ret ret) {
        File file = new File(filename);

        if (file == null) {
            ret.setFailure("readStringFromTextFile failed on " + filename + ": could not open file. ");
            log.error(ret.getInfoString());
            return null;
        }
        assert file != null;
        try {
            long flen = file.length();
            if (flen > 100000000) {
                log.warn("readByteArrayFromFile(%s) : file too large(%d). limited to 100m", filename, flen);
                flen = 100000000l;
            }
            byte[] datas = new byte[(int) flen];
            FileInputStream fr = new FileInputStream(file);
            fr.read(datas);
            fr.close();
            ret.setSuccess("");
            return datas;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            ret.setFailure(ex.getMessage());
            return null;
        }
    }

    /**
     * Concatenates text files into targetFileName, truncating it first. The first source that
     * exists keeps its header, later sources drop skippedTitleLines leading lines, and the rest is
     * copied verbatim with no newline added between files. Missing sources go to failedFiles; a
     * read error only adds to errInfo. Returns false only when the target cannot be opened, so
     * callers must inspect the buffers for partial failure.
     */
    static public boolean mergeTextFiles(List<String> filesList
            , String targetFileName, int skippedTitleLines, boolean feedLineSupply
            , StringBuffer successFiles, StringBuffer failedFiles, StringBuffer errInfo) {
        File targetFile = new File(targetFileName);

        if (targetFile == null) {
            errInfo.append("mergeTextFiles failed on targetFile " + targetFileName + ": could not open file. ");
            log.error(errInfo.toString());
            return false;
        }

        BufferedWriter fw = null;
        try {
            fw = new BufferedWriter(new FileWriter(targetFile));
        } catch (IOException ex) {
            errInfo.append("mergeTextFiles failed on targetFile " + targetFile + ": " + ex.getClass().getName() + " : " + ex.toString());
            log.error(errInfo.toString(), ex);
            return false;
        }

        boolean firstFileFlag = true;
        for (String fileName : filesList) {
            File file = new File(fileName);
            if (file == null || !file.exists()) {
                failedFiles.append(fileName).append(", ");
                errInfo.append("source file failed on " + fileName + ": could not open file.").append("\n");
                continue;
            }
            Timestamp startTime = Timetool.getSysTimestamp();
            long totalBytes = 0;
            try {
                BufferedReader fr = new BufferedReader(new FileReader(file));
                // The first existing source clears firstFileFlag, so if the first listed file is
                // missing, the second one keeps its header instead.
                if (firstFileFlag) {
                    firstFileFlag = false;
                } else {
                    // readLine consumes the line terminator too, so copying resumes exactly at the
                    // start of the next line.
                    for (int i = 0; i < skippedTitleLines; i++) {
                        fr.readLine();
                    }
                }

                char[] buf = new char[8192];
                int len = fr.read(buf);
                while (len >= 0) {
                    fw.write(buf, 0, len);
                    // Counts characters, not bytes, for the log line.
                    totalBytes += len;
                    len = fr.read(buf);
                }
                fr.close();
                log.info("合并文件：读取%s完毕.合计字节数：%d,开始：%s,结束:%s"
                        , fileName, totalBytes, startTime, Timetool.getSysTimestamp()
                );
                successFiles.append(fileName).append(", ");
            } catch (Exception ex) {
                errInfo.append("mergeTextFiles failed on " + fileName + ": " + ex.getClass().getName() + " : " + ex.toString()).append("\n");
                log.error(errInfo.toString(), ex);
            }
        }
        try {
            fw.close();
        } catch (IOException ex) {
            errInfo.append("mergeTextFiles failed on targetFile " + targetFile + ": " + ex.getClass().getName() + " : " + ex.toString()).append("\n");
            log.error(errInfo.toString(), ex);
        }

        // Each list entry was followed by ", ", so two characters are trimmed from the end.
        Stringtool.reduceLength(successFiles, 2);
        Stringtool.reduceLength(failedFiles, 2);
        return true;
    }

    /**
     * Byte-level counterpart of mergeTextFiles, with the same target handling, first-file rule and
     * buffers, except that later sources lose skippedHeadBytes leading bytes. Errors collected in
     * errInfo are logged once after the loop, and true is returned whenever the target could be
     * opened.
     */
    static public boolean mergeBinFiles(List<String> filesList
            , String targetFileName, int skippedHeadBytes
            , StringBuffer successFiles, StringBuffer failedFiles, StringBuffer errInfo) {
        File targetFile = new File(targetFileName);

        if (targetFile == null) {
            errInfo.append("mergeBinFiles failed on targetFile " + targetFileName + ": could not open file. ");
            log.error(errInfo.toString());
            return false;
        }

        BufferedOutputStream fw = null;
        try {
            fw = new BufferedOutputStream(new FileOutputStream(targetFile));
        } catch (IOException ex) {
            errInfo.append("mergeBinFiles failed on targetFile " + targetFile + ": " + ex.getClass().getName() + " : " + ex.toString());
            log.error(errInfo.toString(), ex);
            return false;
        }

        boolean firstFileFlag = true;
        for (String fileName : filesList) {
            File file = new File(fileName);
            if (file == null || !file.exists()) {
                failedFiles.append(fileName).append(", ");
                errInfo.append("source file failed on ").append(fileName).append(": could not open file.").append("\n");
                continue;
            }
            Timestamp startTime = Timetool.getSysTimestamp();
            long totalBytes = 0;
            try {
                BufferedInputStream fr = new BufferedInputStream(new FileInputStream(file));
                if (firstFileFlag) {
                    firstFileFlag = false;
                } else {
                    // Data is copied as raw bytes, so skippedHeadBytes counts bytes.
                    if (skippedHeadBytes> 0) {
                        // The header is discarded with one read into a buffer of that size.
                        byte[] buf = new byte[skippedHeadBytes];

                        fr.read(buf);
                    }
                }

                byte[] buf = new byte[8192];
                int len = fr.read(buf);
                while (len >= 0) {
                    fw.write(buf, 0, len);
                    totalBytes += len;
                    len = fr.read(buf);
                }
                fr.close();
                log.info("合并文件：读取%s完毕.合计字节数：%d,开始：%s,结束:%s"
                        , fileName, totalBytes, startTime, Timetool.getSysTimestamp()
                );
                successFiles.append(fileName).append(", ");
            } catch (Exception ex) {
                errInfo.append("mergeBinFiles failed on " + fileName + ": " + ex.getClass().getName() + " : " + ex.toString()).append("\n");
                log.error(errInfo.toString(), ex);
            }
        }
        try {
            // Flushes before closing so that buffered bytes reach the file; a failure here is only
            // recorded in errInfo.
            fw.flush();
            fw.close();
        } catch (IOException ex) {
            errInfo.append("mergeBinFiles failed on targetFile " + targetFile + ": " + ex.getClass().getName() + " : " + ex.toString()).append("\n");
        }
        if (errInfo.length() != 0) {
            log.error(errInfo.toString());
        }
        Stringtool.reduceLength(successFiles, 2);
        Stringtool.reduceLength(failedFiles, 2);
        return true;
    }

    public static String readStringFromTextFile(File file, int[] readLines, Ret ret) {
        return readStringFromTextFile(file, Integer.MAX_VALUE, readLines, ret);

    }

    /**
     * Reads at most maxLines lines and appends each with "\n", so CRLF endings come back as LF and
     * the last line always ends with "\n". With maxLines 2 on a five-line file it returns
     * "l1\nl2\n" and sets readLines[0] to 2. On an exception, readLines[0] becomes -1, ret gets
     * the message and null is returned.
     */
    public static String readStringFromTextFile(File file, int maxLines, int[] readLines, Ret ret) {
        assert file != null;
        StringBuilder content = new StringBuilder();
        try {
            BufferedReader fr = new BufferedReader(new FileReader(file));
            int lines = 0;
            // The loop stops when ready() reports no more buffered input, not when readLine
            // returns null.
            while (lines < maxLines && fr.ready()) {
                String s = fr.readLine();
                content.append(s).append("\n");
                lines++;
            }
            fr.close();
            ret.setSuccess(String.format("读取文本成功。文件：%s,行数:%d,字节数：%d.\n", file.getName(), lines, content.length()));
            log.info(ret.getInfoString());
            readLines[0] = lines;
            return content.toString();
        } catch (Exception ex) {
            readLines[0] = -1;
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            ret.setFailure(ex.getMessage());
            return null;
        }
    }

    /**
     * Loads properties with GBK decoding, matching savePropertiesToFile, and returns null after
     * logging when the file is missing or unreadable.
     */
    static public Properties loadPropertiesFromFile(String fileName) {
        try {
            InputStreamReader stream = new InputStreamReader(new FileInputStream(new File(fileName)), "GBK");
            Properties pro = new Properties();
            pro.load(stream);
            stream.close();
            return pro;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Reads every line, without terminators, into a FIFO queue in file order and adds a summary to
     * info. On an I/O error, info gets the reason and null is returned. The
     * NotSerializableException branch catches a narrower IOException and handles it the same way.
     */
    public static Queue<String> readStringQueueFromTextFile(File file, StringBuffer info) {
        assert file != null;
        try {
            BufferedReader fr = new BufferedReader(new FileReader(file));
            Queue<String> q = new LinkedList<String>();

            while (fr.ready()) {
                String s = fr.readLine();
                q.add(s);
            }
            fr.close();
            info.append(String.format("读取文本成功。文件：%s,行数:%d.\n", file.getName(), q.size()));
            log.info(info.toString());
            return q;
        } catch (NotSerializableException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            info.append("readStringFromTextFile failed on " + file.getName() + ": " + ex.getClass().getName() + " : " + ex.toString());
        } catch (IOException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            info.append("readStringFromTextFile failed on " + file.getName() + ": " + ex.getClass().getName() + " : " + ex.toString());
        }
        return null;
    }

    /**
     * Serializes one object into filename; the success Ret carries the file name and the failure
     * Ret the exception text.
     */
    static public Ret saveSerializeFile(String filename, Object obj) {
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fs = new FileOutputStream(filename);
            oos = new ObjectOutputStream(fs);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            fs.close();
            return Ret.getSuccessRet(filename);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * Writes the whole array to filename, replacing any existing content.
     */
    public static Ret saveBytesToBinaryFile(byte[] datas, String filename) {
        try {
            FileOutputStream fs = new FileOutputStream(filename);
            fs.write(datas);
            fs.flush();
            fs.close();
            return Ret.getSuccessRet();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            Ret r = Ret.getCommFailureRet(ex);
            log.error(r.getInfo());
            return r;
        }
    }

    /**
     * Returns the directory part of fn with native separators, or "" for a bare name; the split
     * never returns null.
     */
    public static String pickPathFromWholeFilename(String fn) {
        StringEntry se = Filetool.splitPathAndFile_FromWholeFilename(fn, true);
        return se == null ? "" : se.getKey();
    }

    public static StringEntry splitPathAndFile_FromWholeFilename(String fn) {
        return splitPathAndFile_FromWholeFilename(fn, false);
    }

    /**
     * Splits at the last separator into (directory, name). With fixSepaWithMyOs the foreign
     * separator is normalized first, so "a\\b/c.txt" on Unix becomes "a/b/c.txt" and splits into
     * "a/b" and "c.txt". Without it the last '/' is used, falling back to '\\', so the same input
     * splits into "a\\b" and "c.txt". No separator at all gives ("", fn).
     */
    public static StringEntry splitPathAndFile_FromWholeFilename(String fn, boolean fixSepaWithMyOs) {
        assert fn != null;
        int i = -1;
        if (fixSepaWithMyOs) {
            fn = fn.replace(Filetool.reverstFileSepa, File.separatorChar);
            i = fn.lastIndexOf(File.separatorChar);
        } else {
            i = fn.lastIndexOf('/');
            if (i == -1) {
                i = fn.lastIndexOf('\\');
            }
        }

        if (i >= 0) {
            return new StringEntry(fn.substring(0, i), fn.substring(i + 1));
        } else {
            return new StringEntry("", fn);
        }
    }

    /**
     * Normalizes separators and returns the part after the last one, or the whole string when
     * there is none.
     */
    public static String getSimpleFileName(String fn) {
        assert fn != null;
        fn = fn.replace(Filetool.reverstFileSepa, File.separatorChar);
        int i = fn.lastIndexOf(File.separatorChar);
        return i >= 0
                ? fn.substring(i + 1)
                : fn;
    }

    public static String getTempFileName(String extension, boolean alertOnFailure) {
        return Filetool.getTempFileName("_temp_", extension, alertOnFailure);
    }

    /**
     * Creates an empty, uniquely named file in a "temp" directory under the working directory and
     * returns its absolute path. The temp directory is made through isDirExist, which creates only
     * one level. File.createTempFile rejects a prefix shorter than three characters with an
     * IllegalArgumentException, which is not caught here; the default "_temp_" is long enough.
     */
    public static String getTempFileName(String prename, String extension, boolean alertOnFailure) {
        if (prename == null || "".equals(prename)) {
            prename = "_temp_";
        }
        isDirExist("temp", true);
        try {
            File f = File.createTempFile(prename, "." + extension, new File("temp"));
            return f.getAbsolutePath();
        } catch (IOException ex) {
            log.error(ex.toString(), ex);
            return null;
        }
    }

    /**
     * Creates every missing directory level of path by building the absolute path one segment at a
     * time. An existing path of any kind returns success at once. Each mkdir result is only
     * logged, so a level that could not be created does not change the success Ret.
     */
    public static Ret createPaths(String path) {
        File f = new File(path);
        if (f.exists()) {
            return Ret.getSuccessRet();
        }
        String absPath = f.getAbsolutePath();
        List<String> ss = Stringtool.split(absPath, fsepa.charAt(0));
        String dirLevel = "";
        for (String s : ss) {
            // An empty first segment, as a leading separator on Unix produces, starts the prefix
            // at the root, so "/a/b" is built as "/", "/a", "/a/b".
            if (dirLevel.isEmpty()) {
                if (s.isEmpty()) {
                    dirLevel += fsepa;
                } else {
                    dirLevel = s;
                }
            } else {
                dirLevel += fsepa + s;
            }
            f = new File(dirLevel);
            if (!f.isDirectory()) {
                try {
                    boolean b = f.mkdir();
                    log.debug("mkdir(%s)=%b",f.getAbsolutePath(), b);
                } catch (Exception ex) {
                    log.error("createPaths(%s):" + ex.getMessage(), path);
                    return Ret.getFailureRet(ex.toString());
                }
            }
        }
        return Ret.getSuccessRet();
    }

    /**
     * The platform file separator as a string, used by createPaths and by the package-directory
     * writer.
     */
    private static final String fsepa = System.getProperty("file.separator");

    /**
     * Writes src into homeDir/pkg-as-directories/fileName; for example, "/h", "a.b", "X.java"
     * gives "/h/a/b/X.java". Missing directories are created first. An existing file is
     * overwritten only after the user confirms in a dialog; declining returns without writing.
     */
    public static void saveStringToTextFile_onPkgDir(String homeDir, String pkg, String fileName, String src, StringBuffer info) {

        String finalDir = homeDir + fsepa + pkg.replace(".", fsepa);
        createPaths(finalDir);
        String absFileName = finalDir + Filetool.fsepa + fileName;
        if (isFileExist(absFileName)) {
            boolean b = Wftool.confirmDialogFmt("提醒", "文件<%s>已存在。覆盖吗?", absFileName);
            if (!b) {
                return;
            }
        }
        Filetool.saveStringToTextFile(absFileName, src);
        if (SGlobal.debugLogEnable) {
            log.debug("创建文件：%s", absFileName);
        }
    }

    public static String getFsepa() {
        return fsepa;
    }

    /**
     * Re-encodes a text file line by line from sencoding to dencoding and replaces every original
     * line terminator with a single 0x0a byte, so CRLF files come out with LF endings. Returns a
     * success Ret, or a failure Ret with the exception text after logging.
     */
    public static Ret convertFileEncoding(String sfilename, String sencoding, String dfilename, String dencoding) {
        File sfile = new File(sfilename);
        assert sfile != null;
        File dfile = new File(dfilename);
        assert dfile != null;
        try {
            if (SGlobal.debugLogEnable) {
                log.debug("conver file encoding :%s(%s) -> %s(%s)", sfile.getAbsolutePath(), sencoding, dfile.getAbsolutePath(), dencoding);
            }
            Ret ret = Ret.getSuccessRet();

            FileInputStream fis = new FileInputStream(sfile);
            InputStreamReader reader = new InputStreamReader(fis, sencoding);
            BufferedReader br = new BufferedReader(reader);

            FileOutputStream fos = new FileOutputStream(dfile);

            byte[] nbs;
            byte[] BYTE_LF = {0x0a};
            String s;
            int lines = 1024;
            for (s = br.readLine(); s != null; s = br.readLine()) {
                nbs = s.getBytes(dencoding);
                fos.write(nbs);
                fos.write(BYTE_LF);
                if (lines == 0) {
                    lines = 1024;
                    fos.flush();
                }
                lines--;
            }
            reader.close();
            fos.flush();
            fos.close();
            return ret;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * Expands a leading "./" against the user.dir property, with backslashes turned into '/': with
     * user.dir "C:\\app", "./x/y" becomes "C:/app/x/y". Other strings pass through unchanged.
     * isDirExist uses Systool.getStartDir instead.
     */
    public static String fixStartPath(String s) {
        if (s.startsWith("./")) {
            return System.getProperty("user.dir").replace('\\', '/')
                    + "/" + s.substring(2);
        }
        return s;
    }

    public static void clearClassFiles(String className, String rootPath) {
    }

    public static void clearAllFlowClassFiles(String flowName, String rootPath) {
    }

    /**
     * Deletes the compiled class files of one flow version. The dotted flow name minus its last
     * part becomes the directory under rootPath, so "a.b.Flow" with "/r" gives "/r/a/b". Each file
     * there whose whole name matches the flow class name followed by anything ending in "class" is
     * deleted, which also covers inner-class files. The directory itself is then removed if that
     * left it empty.
     */
    public static void clearFlowClassFiles(String flowName, String versionName, int saveSerial, String rootPath) {

        String[] flowNameArray = flowName.split("\\.");
        String theLastFlowNameString = flowNameArray[flowNameArray.length - 1];
        String classDir = rootPath;

        for (int i = 0; i < flowNameArray.length - 1; i++) {
            classDir += File.separator + flowNameArray[i];
        }

        String flowClassName = Wftool.getFlowClassName(flowName, versionName, saveSerial, true);

        String regEx = flowClassName + ".*class";  //匹配该流程版本生成的类文件
        Pattern p = Pattern.compile(regEx);
        File pf = new File(classDir);
        File[] pfFiles = pf.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read, and nothing
        // is deleted then.
        if (pf == null || pfFiles == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (File f : pfFiles) {
            if (f.isFile() && p.matcher(f.getName()).matches()) {
                sb.append(f.getName()).append(", ");
                f.delete();
            }
        }
        if (sb.length() != 0) {
            Stringtool.reduceLength(sb, 2);
        }
        if (SGlobal.debugLogEnable) {
            log.debug("delete files in dir <%s>:<%s>", classDir, sb.toString());
        }
        boolean deleteFolder = deleteEmptyDir(new File(classDir), false);
        if (deleteFolder) {
            System.out.println("删除文件夹成功");
        }
    }

    /**
     * Deletes file if it is an empty directory and reports whether it did. With srhSubDir,
     * subdirectories are processed first and the directory is listed again, so a tree made only of
     * empty directories is removed bottom-up. A non-directory or missing path is left alone and
     * reported as true; exceptions are printed and give false.
     */
    public static boolean deleteEmptyDir(File file, boolean srhSubDir) {
        boolean returnValue = true;
        try {
            if (file.isDirectory()) {
                File[] filesInDir = file.listFiles();
                if (srhSubDir && filesInDir.length > 0) {
                    for (File f : filesInDir) {
                        if (f.isDirectory()) {
                            deleteEmptyDir(f, srhSubDir);
                        }
                    }
                    filesInDir = file.listFiles();
                }
                if (filesInDir.length == 0) {
                    returnValue = file.delete();
                } else {
                    returnValue = false;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * 遍历检查文件是否存在相大小。
     */
    public static void getFilesExistInfo(String startDir
            , String fileNames
            , StringBuffer existFileNames
            , StringBuffer missingFileNames
            , StringBuffer existFileSizes
    ) {
        // Entries come from a ';'-separated list, and empty entries, from ";;" or a trailing ';',
        // are skipped. Each name is resolved through getWholeFileName, so bare names are looked up
        // under startDir. existFileSizes gets one size per existFileNames entry, in the same
        // order: "a.txt;b.txt" with only a.txt present gives "a.txt" and its size, and "b.txt" as
        // missing.
        for (String fn : fileNames.split(";")) {
            if (fn.length() == 0) {
                continue;
            }
            String hfn = Filetool.getWholeFileName(startDir, fn);
            File f = new File(hfn);
            if (f.exists() && f.isFile()) {
                existFileNames.append(fn).append(';');
                existFileSizes.append(f.length()).append(';');
            } else {
                missingFileNames.append(fn).append(';');
            }
        }
        // Drops the trailing ';' left by the loop.
        Stringtool.reduceLength(existFileNames, 1);
        Stringtool.reduceLength(missingFileNames, 1);
        Stringtool.reduceLength(existFileSizes, 1);
    }

    /**
     * Opens a file chooser that offers one GenericFileFilter per extension, preselects
     * defaultExt's filter when it is among exts, and preselects defaultFileName as the file. On
     * approval, if the active filter is a GenericFileFilter whose accept rejects the chosen file,
     * that filter's extension is appended. Returns null on cancel. Exceptions are not caught here.
     */
    public static File fileChooserX(String homeDir
            , String[] exts
            , String defaultExt
            , String defaultFileName
            , String approveButtonTxt
    ) {
        File home = new File(homeDir);
        JFileChooser fc = new JFileChooser(home);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        GenericFileFilter defaultFilter = null;
        for (String ext : exts) {
            GenericFileFilter f = new GenericFileFilter(new String[]{ext}, "*." + ext);
            fc.addChoosableFileFilter(f);
            if (ext.equals(defaultExt)) {
                defaultFilter = f;
            }
        }
        if (defaultFilter != null) {
            fc.setFileFilter(defaultFilter);
        }
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setSelectedFile(new File(defaultFileName));
        int i = fc.showDialog(AbstractApp.getApp().getMainFrame(), approveButtonTxt);
        if (i != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        FileFilter filter = fc.getFileFilter();
        File f = fc.getSelectedFile();
        if (f != null && filter instanceof GenericFileFilter) {
            GenericFileFilter gf = (GenericFileFilter) filter;
            if (!gf.accept(f)) {
                f = new File(f.getPath() + '.' + gf.getFileExt());
            }
        }
        return f;
    }

    /**
     * Deletes dir when it is empty and repeats on its parent, stopping at the first non-empty
     * directory or at the root. dir must be an existing directory: list() returns null otherwise,
     * and the length check throws.
     */
    public static void deleteFilePathAndParent(File dir) {
        String[] leftFiles = dir.list();
        if (leftFiles.length == 0) {
            dir.delete();
            File parent = dir.getParentFile();
            if (parent != null) {
                deleteFilePathAndParent(parent);
            }
        }
    }

    /**
     * Builds a tree of DirFilesBean nodes below froot. Each node holds the names of files that
     * match any of the patterns, as checked by Regxtool.isStringMatch, with subdirectories keyed
     * by name. A directory deeper than maxDepth is not listed: its call sets rdu to failure and
     * returns null, so the parent leaves it out.
     */
    public static DirFilesBean listFilesByExtensions(File froot, int maxDepth, int depthCounter, SRDU rdu, List<Pattern> list) {
        if (depthCounter > maxDepth) {
            rdu.setFailure("depth overflow:" + depthCounter);
            return null;
        }
        DirFilesBean retm = new DirFilesBean(froot.getName());
        File[] files = froot.listFiles();
        for (File fs : files) {
            if (fs.isDirectory()) {
                DirFilesBean m
                        = Filetool.listFilesByExtensions(fs, maxDepth, depthCounter + 1, rdu, list);
                if (m != null) {
                    retm.subDirs.put(fs.getName(), m);
                }
            } else if (fs.isFile()) {
                if (Regxtool.isStringMatch(fs.getName(), list)) {
                    retm.files.add(fs.getName());
                }
            }
        }
        // Success is set only when no directory under this level exceeds the depth, so the
        // ancestors of a deep call never overwrite its failure. With maxDepth 1 and root/a/b
        // listed from depth 0, b fails, and neither a nor root sets success, so rdu stays failed.
        if (!hasDirBeyondDepth(froot, maxDepth, depthCounter)) {
            rdu.setSuccess("");
        }
        return retm;
    }

    /**
     * True when dir or any directory below it would sit past maxDepth, counting depth exactly as
     * listFilesByExtensions does.
     */
    private static boolean hasDirBeyondDepth(File dir, int maxDepth, int depthCounter) {
        if (depthCounter > maxDepth) {
            return true;
        }
        for (File f : dir.listFiles()) {
            if (f.isDirectory() && hasDirBeyondDepth(f, maxDepth, depthCounter + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rotates numbered copies: with maxFiles 3 it deletes fn.3, renames fn.2 to fn.3 and fn.1 to
     * fn.2, then renames fn to fn.1. Going downward frees each target name before it is reused. A
     * missing file only makes renameTo return false, which is ignored.
     */
    public static void scrollLogFile(String fn, int maxFiles) {
        deleteFile(fn + '.' + maxFiles);
        for (int i = maxFiles - 1; i > 0; i--) {
            File file = new File(fn + '.' + (i));
            if (file == null) {
                continue;
            }
            try {
                file.renameTo(new File(fn + '.' + (i + 1)));
            } catch (Exception ex) {
            }
        }
        File file = new File(fn);
        if (file == null) {
            return;
        }
        try {
            file.renameTo(new File(fn + '.' + (1)));
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes fn.maxFiles down to fn.1 and then fn itself, the set of files that scrollLogFile
     * maintains; failures are ignored.
     */
    public static void deleteScrollFiles(String fn, int maxFiles) {
        for (int i = maxFiles; i > 0; i--) {
            File file = new File(fn + '.' + (i));
            if (file == null) {
                continue;
            }
            try {
                file.delete();
            } catch (Exception ex) {
            }
        }
        File file = new File(fn);
        if (file == null) {
            return;
        }
        try {
            file.delete();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the whole file in 1024-character chunks with the platform charset and without any
     * logging; a failure is reported only by a null return.
     */
    public static String silenceReadTextFile(String filename, Ret ret) {
        File file = new File(filename);
        try {
            StringBuffer content = new StringBuffer();
            FileReader fr = new FileReader(file);
            while (fr.ready()) {
                char[] cbuf = new char[1024];
                int cnt = fr.read(cbuf);
                for (int i = 0; i < cnt; i++) {
                    content.append(cbuf[i]);
                }
            }
            fr.close();
            return content.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Deletes the direct entries of dir and, if removeDir is set, dir itself; File.delete does not
     * remove non-empty subdirectories. Returns the comma-separated names of all entries it tried
     * to delete, whether or not deletion worked, and "" when dir is not a directory. Exceptions
     * are swallowed, and the names gathered so far are returned.
     */
    public static String removeDirFiles(String dir, boolean removeDir) {
        StringBuffer sb = new StringBuffer();
        File fdir = new File(dir);
        try {
            if (!fdir.isDirectory()) {
                return "";
            }
            for (File f : fdir.listFiles()) {
                sb.append(f.getName()).append(",");
                f.delete();
            }
            if (removeDir) {
                fdir.delete();
            }
        } catch (Exception ex) {
        }
        Stringtool.reduceLength(sb, 1);
        return sb.toString();
    }

    /**
     * Deletes the direct entries of dir and returns how many it tried to delete, not how many were
     * removed; returns 0 when dir is not a directory.
     */
    public static int cleanFilesInDir(String dir) {
        File dirFile = new File(dir);
        int i = 0;
        if (dirFile.isDirectory()) {
            for (File f : dirFile.listFiles()) {
                f.delete();
                i++;
            }
        }
        return i;
    }

    /**
     * Picks the largest unit that the size strictly exceeds and shows one decimal place: 1536
     * gives "1.5K", while exactly 1048576 is not above the M threshold and gives "1024.0K". Sizes
     * up to 1024 are shown as bytes with the locale's grouping, so 1024 gives "1,024B".
     */
    public static String getFileSizeString(long size) {
        if (size > 1073741824l) {
            return String.format("%.1fG", size / 1073741824.0);
        }
        if (size > 1048576) {
            return String.format("%.1fM", size / 1048576.0);
        }
        if (size > 1024) {
            return String.format("%.1fK", size / 1024.0);
        }
        return String.format("%,dB", size);
    }

    /**
     * Treats a leading '/' or any ':' (as in a drive letter such as "C:") as marking an absolute
     * name.
     */
    public static boolean isFileNameAbsMode(String fileName) {
        return fileName.startsWith("/") || fileName.contains(":");
    }

    public static Ret checkCpFiles() {
        String cp = System.getProperty("java.class.path");
        String pathSepa = System.getProperty("path.separator");
        // The usual path separators ':' and ';' have no special meaning in a regular expression,
        // so split treats them literally.
        String[] ss = cp.split(pathSepa);

        StringBuilder sb = new StringBuilder();
        for (String fn : ss) {
            boolean b = Filetool.isFileExist(fn);
            if (!b) {
                sb.append(fn).append("; ");
            }
        }
        if (sb.length() == 0) {
            return Ret.getSuccessRet();
        } else {
            return Ret.getFailureRet(sb.toString());
        }
    }

    /**
     * Compares two files. Different byte lengths give false at once; otherwise both files are read
     * character by character with the platform charset until a pair differs (false) or both reach
     * end of input together (true). Exceptions, such as from a missing file, are logged, both
     * readers are closed and false is returned.
     */
    public static boolean isFileEquals(String fn1, String fn2) {

        File f1 = new File(fn1);
        File f2 = new File(fn2);
        BufferedReader fr1 = null;
        BufferedReader fr2 = null;
        try {
            if (f1.length() != f2.length()) {
                return false;
            }
            fr1 = new BufferedReader(new FileReader(f1));
            fr2 = new BufferedReader(new FileReader(f2));

            int d1 = fr1.read();
            int d2 = fr2.read();
            while (true) {
                if (d1 != d2) {
                    fr1.close();
                    fr2.close();
                    return false;
                }
                if (d1 == -1) {
                    fr1.close();
                    fr2.close();
                    return true;
                }
                d1 = fr1.read();
                d2 = fr2.read();
            }

        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            Toolfunc.closeX(fr1, fr2);
            return false;
        }
    }
}
