/*
 * Log record for a timer start action that holds the associated node patterns and the expected run
 * length, bound to XML through its getter/setter pairs, with an empty summary.
 */
package com.dormelio.agent.timer.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TimerAct_Start_LogBean implements I_BlogBean {
    private String associatedNodePatterns;
    /**
     * Kept as raw text; this bean does not parse or check it.
     */
    private String expectRunLen;

    @Override
    public String summary() {
        // Always returns "" because the format pattern is empty and has no arguments.
        return String.format("");
    }

    public String getAssociatedNodePatterns() {
        return associatedNodePatterns;
    }

    public void setAssociatedNodePatterns(String associatedNodePatterns) {
        this.associatedNodePatterns = associatedNodePatterns;
    }

    public String getExpectRunLen() {
        return expectRunLen;
    }

    public void setExpectRunLen(String expectRunLen) {
        this.expectRunLen = expectRunLen;
    }

}
