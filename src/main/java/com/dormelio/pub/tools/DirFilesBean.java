/*
 * A serializable tree node for a directory listing. Each node holds its path, its child nodes by
 * name and its file names, all kept in sorted order.
 */
package com.dormelio.pub.tools;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 
 * 用于保存查看某个目录下所有子目录和文件
 *
 */
public class DirFilesBean implements Serializable{
    private static final long serialVersionUID = 20090527L;
    public String myDir;
    public final Map<String, DirFilesBean> subDirs = new TreeMap<String, DirFilesBean>();
    public final Set<String> files = new TreeSet<String>();

    public DirFilesBean(String myDir) {
        this.myDir = myDir;
    }
    
}
