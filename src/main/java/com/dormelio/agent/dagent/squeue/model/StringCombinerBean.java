/*
 * Holds the patterns for one target variable, together with the runtime Velocity templates and
 * output text built from them. Only the name and the three pattern strings are serialized. The
 * template and text fields are transient, so they must be set again after the bean is read back.
 */
package com.dormelio.agent.dagent.squeue.model;

import java.io.Serializable;

import org.apache.velocity.Template;

public class StringCombinerBean implements Serializable {

    private static final long serialVersionUID = 20090527L;

    private final String tvarName;
    /**
     * Pattern strings are the persisted part of the bean; the getters for row and group-row
     * patterns turn a null into an empty string.
     */
    private String rowPattern = "";
    private String grpRowPattern = "";
    private String globalPattern = "";
    /**
     * On deserialization transient fields get Java defaults, not these initializers, so grpRowText
     * comes back null rather than "".
     */
    public transient Template rowTemplate = null;
    public transient StringBuffer rowText = null;
    public transient Template grpRowTemplate = null;
    public transient String grpRowText = "";

    public StringCombinerBean(String tvarName) {
        this.tvarName = tvarName;
    }

    public String getTvarName() {
        return tvarName;
    }
    
    public String getRowPattern() {
        return rowPattern == null ? "" : rowPattern;
    }

    public void setRowPattern(String rowPattern) {
        this.rowPattern = rowPattern;
    }

    public String getGlobalPattern() {
        return globalPattern;
    }

    public void setGlobalPattern(String globalPattern) {
        this.globalPattern = globalPattern;
    }

    /**
     * Despite sharing the setter name, this overload leaves the rowPattern string alone and starts
     * a fresh, empty rowText buffer for the new template.
     */
    public void setRowPattern(Template template) {
        this.rowTemplate = template;
        this.rowText = new StringBuffer();
    }

    public String getGrpRowPattern() {
        return grpRowPattern == null ? "" : grpRowPattern;
    }

    public void setGrpRowPattern(String grpRowPattern) {
        this.grpRowPattern = grpRowPattern;
    }

    public Template getGrpRowTemplate() {
        return grpRowTemplate;
    }

    /**
     * Installing a group-row template also clears the text rendered from any earlier one.
     */
    public void setGrpRowTemplate(Template grpRowTemplate) {
        this.grpRowTemplate = grpRowTemplate;
        this.grpRowText = "";
    }

    public String getGrpRowText() {
        return grpRowText;
    }

    public void setGrpRowText(String grpRowText) {
        this.grpRowText = grpRowText;
    }
}
