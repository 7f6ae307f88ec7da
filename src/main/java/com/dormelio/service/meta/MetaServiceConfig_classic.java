/*
 * Loads the meta service's XML settings file, writing a fresh one with an empty MetaService root
 * whenever the file is missing, fails to open or has no root, then reads one numeric attribute
 * from that root. loadBasicSettings separately reads one entry, defaulting to "no", into a public
 * flag.
 */
package com.dormelio.service.meta;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.templates.AbstractConfig_classic;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.util.StringEntry;

import java.util.LinkedHashMap;

import org.dom4j.Element;

public class MetaServiceConfig_classic extends AbstractConfig_classic {
    public int detaSaveSerial_4_AutoClearHistory;
    public PubConfig pubcfg = PubConfig.getConfig();
    public MetaServiceConfig_classic ( ) {
        super();
        configFileName="meta-service-config.xml";
    }
    /**
     * Replaces the in-memory document with one holding only an empty MetaService root and writes
     * it to the file.
     */
    public void writeInitialConfig ( ) {
        dom.createNewDocument();
        dom.getDocument().addElement("MetaService");
        writeToFile();
    }

    public boolean loadConfig ( ) {
        if(!checkConfigFileExist(true))
            writeInitialConfig();
        if(!dom.openDocument(configFileName)) {
            log.warn("failed to load the config("+configFileName+"), create as default. please check the file.");
            writeInitialConfig();
        }
        Element root = dom.getDocument().getRootElement();
        if (root==null) writeInitialConfig();
        root = checkRootExist(true);
        // A missing attribute falls back to the text "5", and the same 5 is also given to
        // Numtool.parseInt as its fallback argument.
        detaSaveSerial_4_AutoClearHistory=Numtool.parseInt(getAttributeValueWithDef(root, "DetaSaveSerial_4_AutoClearHistory", "5"), 5);
        writeFileOnNecessary();
        return true;
    }
    public boolean isHibernateSqlLogEnabled = false;
    public void loadBasicSettings ( Element basicRoot, LinkedHashMap<String,StringEntry> m ) {
        assert m!=null;
        // The entry is looked up by key through the map and basicRoot with "no" as the default
        // text, then turned into a boolean by Numtool.parseBooleanEx.
        isHibernateSqlLogEnabled=Numtool.parseBooleanEx(getMapVal_CreateOnNull(m, basicRoot, "isHibernateSqlLogEnabled", "no", "prop", "key", "val"));
    }


}
