/*
 * Holds one saved template text record: four integer key fields, two byte-array payloads and a
 * help string, exposed through plain getters and setters. Equality, hashing and string output are
 * built with Commons Lang builders over all seven fields. The getPkHashCode variants hash only the
 * four key fields, in a fixed order. The criteria overload parses a criteria string into a map and
 * forwards the four values to the static method, so a record and a criteria string naming the same
 * key values yield the same key hash.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TlTemplateTextSave implements I_WfPojo
{
    /**
     * The four int fields below form the record's key and are the only inputs to every
     * getPkHashCode variant; with the no-arg constructor they start at 0.
     */
    protected int templDomainId;
    protected int templId;
    protected int contentId;
    protected int syntaxTagId;
    /**
     * Both arrays are stored and returned by reference without copying, so a caller that changes
     * an array after setting it also changes this record's equals and hashCode results.
     */
    protected byte[] contentText;
    protected byte[] contentArchetype;
    protected String helpInfo;

    /**
     * Leaves all ints at 0 and the arrays and help string null, so callers must fill in the fields
     * through the setters.
     */
    public TlTemplateTextSave()
    {}

    /**
     * Sets only the key fields, leaving contentText, contentArchetype and helpInfo null.
     */
    public TlTemplateTextSave(int templDomainId,
                              int templId,
                              int contentId,
                              int syntaxTagId)
    {
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.contentId = contentId;
        this.syntaxTagId = syntaxTagId;
    }

    public TlTemplateTextSave(int templDomainId,
                              int templId,
                              int contentId,
                              int syntaxTagId,
                              byte[] contentText,
                              byte[] contentArchetype,
                              String helpInfo)
    {
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.contentId = contentId;
        this.syntaxTagId = syntaxTagId;
        this.contentText = contentText;
        this.contentArchetype = contentArchetype;
        this.helpInfo = helpInfo;
    }

    public int getTemplDomainId()
    {
        return templDomainId;
    }

    public void setTemplDomainId(int templDomainId)
    {
        this.templDomainId = templDomainId;
    }

    public int getTemplId()
    {
        return templId;
    }

    public void setTemplId(int templId)
    {
        this.templId = templId;
    }

    public int getContentId()
    {
        return contentId;
    }

    public void setContentId(int contentId)
    {
        this.contentId = contentId;
    }

    public int getSyntaxTagId()
    {
        return syntaxTagId;
    }

    public void setSyntaxTagId(int syntaxTagId)
    {
        this.syntaxTagId = syntaxTagId;
    }

    public byte[] getContentText()
    {
        return contentText;
    }

    public void setContentText(byte[] contentText)
    {
        this.contentText = contentText;
    }

    public byte[] getContentArchetype()
    {
        return contentArchetype;
    }

    public void setContentArchetype(byte[] contentArchetype)
    {
        this.contentArchetype = contentArchetype;
    }

    public String getHelpInfo()
    {
        return helpInfo;
    }

    public void setHelpInfo(String helpInfo)
    {
        this.helpInfo = helpInfo;
    }

    /**
     * HashCodeBuilder hashes the byte arrays by their contents rather than by identity, keeping
     * this consistent with equals. Nulls are accepted for the array and string fields.
     */
    public int hashCode()
    {
        return new HashCodeBuilder().append(this.templDomainId).append(this.templId).append(this.contentId)
            .append(this.syntaxTagId).append(this.contentText).append(this.contentArchetype).append(this.helpInfo)
            .toHashCode();
    }

    public boolean equals(Object other)
    {
        // A null argument fails the instanceof test, so equals(null) returns false. Subclass
        // instances pass the test and are compared field by field.
        if ((other instanceof TlTemplateTextSave) == false) return false;
        TlTemplateTextSave castOther = (TlTemplateTextSave)other;
        // EqualsBuilder compares the byte arrays element by element, so two records with distinct
        // but identical arrays are equal.
        return new EqualsBuilder().append(this.templDomainId, castOther.templDomainId).append(this.templId,
                                                                                              castOther.templId)
            .append(this.contentId, castOther.contentId).append(this.syntaxTagId,
                                                                castOther.syntaxTagId).append(this.contentText,
                                                                                              castOther.contentText)
            .append(this.contentArchetype, castOther.contentArchetype).append(this.helpInfo,
                                                                              castOther.helpInfo).isEquals();
    }

    public String toString()
    {
        return new ToStringBuilder(this).append("templDomainId",
                                                this.getTemplDomainId()).append("templId",
                                                                                this.getTemplId()).append("contentId",
                                                                                                          this.getContentId()).append("syntaxTagId",
                                                                                                                                      this.getSyntaxTagId()).append("contentText",
                                                                                                                                                                    this.getContentText()).append("contentArchetype",
                                                                                                                                                                                                  this.getContentArchetype()).append("helpInfo",
                                                                                                                                                                                                                                     this.getHelpInfo()).toString();
    }

    /**
     * Two records that differ only in contentText, contentArchetype or helpInfo share this value.
     * It matches getStaticPkHashCode called with the same four key values.
     */
    public int getPkHashCode()
    {
        return new HashCodeBuilder().append(this.templDomainId).append(this.templId).append(this.contentId)
            .append(this.syntaxTagId).toHashCode();
    }

    /**
     * Example: a criteria string mapping templDomainId to 3, templId to 7, contentId to 1 and
     * syntaxTagId to 2 returns the same value as getPkHashCode on a record built with (3, 7, 1,
     * 2). Each value passes through Numtool.parseInt with 0 as its second argument.
     */
    public int getPkHashCode(String criteria)
    {
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
        int templId = Numtool.parseInt(criteriaMap.get("templId"), 0);
        int contentId = Numtool.parseInt(criteriaMap.get("contentId"), 0);
        int syntaxTagId = Numtool.parseInt(criteriaMap.get("syntaxTagId"), 0);

        // Delegates so that both overloads share a single order and set of key fields.
        return TlTemplateTextSave.getStaticPkHashCode(templDomainId, templId, contentId, syntaxTagId);
    }

    /**
     * The append order must stay domain, template, content, syntax tag. Reordering the appends
     * would generally change the result and break matches against hashes computed earlier.
     */
    public static int getStaticPkHashCode(int templDomainId, int templId, int contentId, int syntaxTagId)
    {
        return new HashCodeBuilder().append(templDomainId).append(templId).append(contentId).append(syntaxTagId)
            .toHashCode();
    }
}
