/*
 * Log record for a Quartz timer action that carries a serial, the associated node patterns and a
 * recent run time. Because JAXB is set to property access, it maps the getter/setter pairs rather
 * than the fields, and the summary text is always empty.
 */
package com.dormelio.agent.timer.logbeans;

import com.dormelio.agent.I_BlogBean;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TimerAct_Quartz_LogBean implements I_BlogBean {
    private int serial;
    private String associatedNodePatterns;

    private Timestamp recentRunTime;

    @Override
    public String summary() {
        // Formatting an empty pattern with no arguments always gives "", so this bean contributes
        // no summary text.
        return String.format("");
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getAssociatedNodePatterns() {
        return associatedNodePatterns;
    }

    public void setAssociatedNodePatterns(String associatedNodePatterns) {
        this.associatedNodePatterns = associatedNodePatterns;
    }

    /**
     * Marked transient, so JAXB neither writes nor reads the recent run time and it lives only on
     * the object in memory.
     */
    @XmlTransient
    public Timestamp getRecentRunTime() {
        return recentRunTime;
    }

    public void setRecentRunTime(Timestamp recentRunTime) {
        this.recentRunTime = recentRunTime;
    }

}
