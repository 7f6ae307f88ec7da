/*
 * Keeps a three-part version as separate numbers and as one packed int, major times 100,000,000
 * plus minor times 10,000 plus serial; the string constructor and each inc method repack it
 * through remergeVersionInt.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Numtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;

/**
 * 版本号类，版本规则是 0.1.0 <br>
 * 由3段组成，主版本号 次版本号 修改序号
 */
public class VersionData implements Serializable
{
    private static final long serialVersionUID = 20090527L;
    
    public static Log log = LogFactory.getLog();
    
    private int version;
    
    private int mainVer = 0;

    private int subVer = 0;

    private int modiSerial = 0; // 版本的修改序号。如0.0.1,0.0.2

    
    public VersionData(int version) 
    { 
        // Unpacks, for example 100,020,003 into 1, 2 and 3.
        mainVer = version / (10000 * 10000);
        subVer = (version % (10000 * 10000)) / 10000;
        modiSerial = version % 10000; 
    }

    public VersionData(String verString) 
    { 
        if (verString == null) verString = "0.0.0";
        
        // A null string counts as "0.0.0"; missing parts stay 0, so "1.2" gives 1.2.0, and each
        // part goes through Numtool.parseInt with 0 as fallback.
        String[] ss = verString.split("\\.");
        
        if (ss.length >0 ) mainVer = Numtool.parseInt(ss[0], 0);
        if (ss.length >1 ) subVer = Numtool.parseInt(ss[1], 0);
        if (ss.length >2 ) modiSerial = Numtool.parseInt(ss[2], 0);
        
        remergeVersionInt();
    }
    
    public VersionData incModiSerial() 
    { 
        modiSerial++; 
        remergeVersionInt(); 
        return this;
    }

    public VersionData incSubVer() 
    { 
        subVer++; 
        remergeVersionInt(); 
        return this;
    }

    public VersionData incMainVer() 
    { 
        mainVer++; 
        remergeVersionInt(); 
        
        return this;
    }


    public int remergeVersionInt() 
    {
        // Minor and serial must stay below 10,000 to unpack cleanly, and a major of 22 or more
        // overflows int.
        version = mainVer * 10000 * 10000 + subVer * 10000 + modiSerial;
        return version;
    }

    public String getVerString() 
    {
        return String.format("%d.%d.%d", mainVer, subVer, modiSerial);
    }
}
