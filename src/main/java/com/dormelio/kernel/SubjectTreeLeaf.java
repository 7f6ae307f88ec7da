/*
 * Describes one entry of the subject directory tree, linked to its parent by path and carrying a
 * display serial, icon path, modification time and note; ResContainer keeps these in its
 * subjectDirs list.
 */
package com.dormelio.kernel;

import com.dormelio.pub.tools.Wftool;

import java.io.Serializable;
import java.sql.Timestamp;

public class SubjectTreeLeaf implements Serializable {

    private static final long serialVersionUID = 20090527L;
    public String xPath;
    public String parentXpath;
    public int dispSerial;
    public String tempIconPath;
    public Timestamp modiTime;
    public String note;

    public SubjectTreeLeaf(String xPath, String parentXpath, int dispSerial, String tempIconPath, Timestamp modiTime, String note) {
        this.xPath = xPath;
        this.parentXpath = parentXpath;
        this.dispSerial = dispSerial;
        this.tempIconPath = tempIconPath;
        this.modiTime = modiTime;
        this.note = note;
    }
    
    /** Overview of the fields.*/
    public String overview() {
        return Wftool.overviewObjectFields(this, "*", "    ", "; ", false, null);
    }
}
