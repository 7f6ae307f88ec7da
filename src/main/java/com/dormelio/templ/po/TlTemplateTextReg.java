/*
 * Describes one named content text of a template, keyed by domain id, template id and content id.
 * It also holds a syntax type, names, a syntax-tag flag and help text. The actual text is stored
 * in a TreeMap of saved versions. getContentText decompresses the version with the smallest key,
 * but only when the syntax-tag flag is off and throws otherwise. Content id and content name serve
 * as the two keys through which the owning template's getContent overloads find this object. The
 * key hash methods reduce to getStaticPkHashCode over the three key fields.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Ziptool;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TlTemplateTextReg implements I_WfPojo, I_DupKey<Integer, String>
{

	/**
	 * templDomainId, templId and contentId are the key fields for the key hash.
	 */
	protected int templDomainId;
	protected int templId;
	protected int contentId;
	protected int syntaxTypeId;
	protected String contentName;
	protected String contentTxtName;
	/**
	 * When true, getContentText refuses to return text and throws instead.
	 */
	protected boolean syntaxTagEnable;
	protected String helpInfo;
	
	/**
	 * Saved versions sorted by integer key; only the entry with the lowest key is read by
	 * getContentText.
	 */
	private final TreeMap<Integer, TlTemplateTextSave> textSaves = new TreeMap<Integer, TlTemplateTextSave>(); 

	public TlTemplateTextReg()
    {
    }

    public TlTemplateTextReg(int templDomainId, int templId, int contentId)
    {
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.contentId = contentId;
    }

    public TlTemplateTextReg(int templDomainId, int templId, int contentId,
            int syntaxTypeId, String contentName, String contentTxtName,
            boolean syntaxTagEnable, String helpInfo)
    {
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.contentId = contentId;
        this.syntaxTypeId = syntaxTypeId;
        this.contentName = contentName;
        this.contentTxtName = contentTxtName;
        this.syntaxTagEnable = syntaxTagEnable;
        this.helpInfo = helpInfo;
    }

    public int getTemplDomainId()
    {
        return this.templDomainId;
    }

    public void setTemplDomainId(int templDomainId)
    {
        this.templDomainId = templDomainId;
    }

    public int getTemplId()
    {
        return this.templId;
    }

    public void setTemplId(int templId)
    {
        this.templId = templId;
    }

    public int getContentId()
    {
        return this.contentId;
    }

    public void setContentId(int contentId)
    {
        this.contentId = contentId;
    }

    public int getSyntaxTypeId()
    {
        return this.syntaxTypeId;
    }

    public void setSyntaxTypeId(int syntaxTypeId)
    {
        this.syntaxTypeId = syntaxTypeId;
    }

    public String getContentName()
    {
        return this.contentName;
    }

    public void setContentName(String contentName)
    {
        this.contentName = contentName;
    }

    public String getContentTxtName()
    {
        return this.contentTxtName;
    }

    public void setContentTxtName(String contentTxtName)
    {
        this.contentTxtName = contentTxtName;
    }

    public boolean isSyntaxTagEnable()
    {
        return this.syntaxTagEnable;
    }

    public void setSyntaxTagEnable(boolean syntaxTagEnable)
    {
        this.syntaxTagEnable = syntaxTagEnable;
    }

    public String getHelpInfo()
    {
        return this.helpInfo;
    }

    public void setHelpInfo(String helpInfo)
    {
        this.helpInfo = helpInfo;
    }

    /**
     * Covers the eight scalar fields; the saved texts in textSaves do not affect hashCode or
     * equals.
     */
    public int hashCode()
    {
        return new HashCodeBuilder().append(this.templDomainId).append(this.templId)
                .append(this.contentId).append(this.syntaxTypeId).append(this.contentName)
                .append(this.contentTxtName).append(this.syntaxTagEnable).append(this.helpInfo)
                .toHashCode();
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof TlTemplateTextReg))
        {
            return false;
        }
        TlTemplateTextReg castOther = (TlTemplateTextReg) other;
        return new EqualsBuilder().append(this.templDomainId, castOther.templDomainId)
                .append(this.templId, castOther.templId).append(this.contentId, castOther.contentId)
                .append(this.syntaxTypeId, castOther.syntaxTypeId)
                .append(this.contentName, castOther.contentName)
                .append(this.contentTxtName, castOther.contentTxtName)
                .append(this.syntaxTagEnable, castOther.syntaxTagEnable)
                .append(this.helpInfo, castOther.helpInfo).isEquals();
    }

    /**
     * The content name alone, which also becomes part of the exception message in getContentText.
     */
    public String toString()
    {
        return contentName;
    }

	/**
	 * Key hash over domain id, template id and content id, in that order.
	 */
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(templId)
			.append(contentId)
			.toHashCode();
	}
	
	/**
	 * All three ids come from the parsed criteria string with 0 passed as the fallback argument.
	 * The result matches getPkHashCode() of a record with those ids.
	 */
	@Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
		int templId = Numtool.parseInt(criteriaMap.get("templId"), 0);
		int contentId = Numtool.parseInt(criteriaMap.get("contentId"), 0);
		return getStaticPkHashCode(templDomainId, templId, contentId);
	}

	/**
	 * The append order must stay the same as in getPkHashCode(), or criteria lookups would not
	 * match stored records.
	 */
	public static int getStaticPkHashCode(int templDomainId, int templId, int contentId) {
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(templId)
			.append(contentId)
			.toHashCode();
	}

	/**
	 * With the flag off, it returns null when there are no saves. Otherwise it unzips the byte
	 * content of the save with the smallest key: for saves keyed 2 and 7 it reads key 2. Any error
	 * text Ziptool writes goes into a local buffer that is not passed back. With the flag on it
	 * throws, and that exception also reaches TlTemplateReg.getContent.
	 */
	public String getContentText() {
		if(!this.syntaxTagEnable)
		{
			StringBuffer errInfo = new StringBuffer();
			return textSaves.isEmpty() ? null : Ziptool.unzipByteArrayToString(textSaves.get(textSaves.firstKey()).getContentText(), errInfo);
		}
		else
		{
			throw new RuntimeException("syntaxTag is enabled, getContentText is incorrect operation on " + this.toString());
		}
	}

	/**
	 * First key is the content id and second key the content name, the same values
	 * TlTemplateReg.getContent looks up by.
	 */
	@Override
	public Integer getK1() {
		return this.contentId;
	}

	@Override
	public String getK2() {
		return this.contentName;
	}

	/**
	 * Returns the map held by this object, so saves added through it are what getContentText
	 * reads.
	 */
	public TreeMap<Integer, TlTemplateTextSave> getTextSaves() {
		return textSaves;
	}

}
