/*
 * Lazily opens the table file and reads it into memory only as far as a caller asks, so a record
 * parser's format-check script can inspect lines, split them into original column texts, and query
 * the file's length and column metadata. check hands this object to the parser and closes the
 * reader afterwards, whatever the outcome. Lines already read stay buffered and are not read
 * again. When the session gives no encoding, FileReader's default charset is used.
 */
package com.dormelio.db.impl.file;

import com.dormelio.db.impl.ex.FileTableErrorException;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileTableFormatChecker implements I_FileTableFormatReader {

    private static final Log log = LogFactory.getLog();

    final String filename;
    final I_FileTableSession ftSession;
    boolean fileOpenFlag = false;
    File file = null;
    BufferedReader fileReader = null;

    /**
     * Index i holds line i+1; totalLineNo always equals the buffer's size.
     */
    final List<String> textBuffer = new ArrayList<>();
    int totalLineNo = 0;

    public FileTableFormatChecker(String filename, I_FileTableSession ftSession) {
        this.filename = filename;
        this.ftSession = ftSession;
    }

    /**
     * Returns true only if the script reports success; a false result becomes
     * FileTableErrorException with code -3, carrying the text the script wrote into errInfo.
     */
    public boolean check(I_FileTableRecordParser fileTableHandler, StringBuffer errInfo) throws FileTableErrorException {
        try {
            boolean ok = fileTableHandler.formatCheckScript(this, errInfo);
            if (!ok) throw new FileTableErrorException(errInfo.toString(), -3);

            return true;
        } finally {
            close();
        }
    }

    @Override
    public int getTotalLines() {
        if (!openFileOnNecessary()) return -1; //file could not be opened

        // Reading up to Integer.MAX_VALUE drains the reader, so the count covers every remaining
        // line.
        readUtilLine(Integer.MAX_VALUE);

        return this.totalLineNo;
    }

    @Override
    public String getLineText(int line) {
        if (!openFileOnNecessary()) return null; //file could not be opened

        readUtilLine(line);

        // line numbers are 1-based
        if (line <= 0 || line > totalLineNo) return null;

        return textBuffer.get(line - 1);
    }

    @Override
    public List<String> getOrigColTextList(int line) {
        if (!openFileOnNecessary()) return null; //file could not be opened

        readUtilLine(line);

        // line numbers are 1-based
        if (line <= 0 || line > totalLineNo) return null;

        String s = textBuffer.get(line - 1);

        try {
            // A SQLException from splitting is logged and turned into null, the same result as for
            // an absent line.
            return this.ftSession.splitLineToOrigCols(s);
        } catch (SQLException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * A missing file is logged and yields false without setting the flag, so the next call tries
     * again.
     */
    private boolean openFileOnNecessary() {
        if (!fileOpenFlag) {
            try {
                file = new File(filename);

                if (file == null || !file.exists()) {
                    String s = String.format("open failed on <%s>: could not open file. ", filename);
                    log.error(s);
                    return false;
                }

                String encoding = ftSession.getEncoding();
                fileReader = new BufferedReader(encoding == null ? new FileReader(file)
                        : new InputStreamReader(new FileInputStream(file), encoding));

                fileOpenFlag = true;
            } catch (IOException ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
                return false;
            }
        }

        return fileOpenFlag;
    }

    private void close() {
        if (fileReader != null) {
            try {
                fileReader.close();
            } catch (IOException ex) {
            }
        }
    }

    private void readUtilLine(final int upperLine) {
        try {
            // Stops at upperLine or once the reader reports no ready input; an exception keeps the
            // lines read before it.
            while (totalLineNo < upperLine && fileReader.ready()) {
                textBuffer.add(fileReader.readLine());
                totalLineNo++;
            }
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
        }
    }

    @Override
    public long getFileLength() {
        if (!openFileOnNecessary()) return -1; //file could not be opened
        return this.file.length();
    }

    @Override
    public File getFile() {
        // The result is ignored, so the File object is returned even when the file does not exist.
        openFileOnNecessary();
        return this.file;
    }

    @Override
    public Map<String, Meta_DbColumn> getColumns() {
        return this.ftSession.getColumns();
    }
}
