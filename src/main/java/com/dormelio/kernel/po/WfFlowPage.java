/*
 * Describes one page of a saved workflow build, keyed by domainId, flowId, saveSerial and pageId.
 * It holds a name, a levelSerial, a rectangle given as x, y, width and height, and an image as raw
 * bytes with an imageType. equals, hashCode and toString cover all twelve fields, and each treats
 * the image array by its contents rather than by reference.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfFlowPage implements Serializable {
	private static final long serialVersionUID = 20090527L;

	private int domainId;
	private int flowId;
	private int saveSerial;
	private int pageId;
	private String pageName;
	private int levelSerial;
	private int x;
	private int y;
	private int width;
	private int height;
	private int imageType;
	/**
	 * The constructor, setImage and getImage store and return this array by reference without
	 * copying. Writing into the returned array therefore changes this page, its equality and its
	 * hashCode.
	 */
	private byte[] image;

	public WfFlowPage() {
	}

	/**
	 * Fills only the four key fields, leaving the rectangle and levelSerial at 0 and pageName and
	 * image null.
	 */
	public WfFlowPage(int domainId, int flowId, int saveSerial, int pageId) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.pageId = pageId;
	}

	public WfFlowPage(
	        int domainId,
	        int flowId,
	        int saveSerial,
	        int pageId,
	        String pageName, 
	        int levelSerial,
	        int x, 
	        int y, 
	        int width,
	        int height, 
	        int imageType, 
	        byte[] image) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.pageId = pageId;
		this.pageName = pageName;
		this.levelSerial = levelSerial;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.imageType = imageType;
		this.image = image;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getFlowId() {
		return this.flowId;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public int getSaveSerial() {
		return this.saveSerial;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getPageId() {
		return this.pageId;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageName() {
		return this.pageName;
	}

	public void setLevelSerial(int levelSerial) {
		this.levelSerial = levelSerial;
	}

	public int getLevelSerial() {
		return this.levelSerial;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getX() {
		return this.x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getY() {
		return this.y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return this.width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return this.height;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public int getImageType() {
		return this.imageType;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public byte[] getImage() {
		return this.image;
	}

	/**
	 * ToStringBuilder prints the image bytes element by element, so the output grows with the
	 * image size.
	 */
	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", domainId)
				.append("flowId", flowId)
				.append("saveSerial", saveSerial)
				.append("pageId", pageId)
				.append("pageName", pageName)
				.append("levelSerial", levelSerial)
				.append("x", x)
				.append("y", y)
				.append("width", width)
				.append("height", height)
				.append("imageType", imageType)
				.append("image", image).toString();
	}

	public boolean equals(Object other) {
		if (!(other instanceof WfFlowPage))
			return false;
		WfFlowPage castOther = (WfFlowPage) other;
		// The byte[] overload of EqualsBuilder.append compares image contents element by element,
		// so two pages with separate but identical arrays are equal. A null image equals only
		// another null image.
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.flowId, castOther.flowId)
				.append(this.saveSerial, castOther.saveSerial)
				.append(this.pageId, castOther.pageId)
				.append(this.pageName, castOther.pageName)
				.append(this.levelSerial, castOther.levelSerial)
				.append(this.x, castOther.x).append(this.y, castOther.y)
				.append(this.width, castOther.width)
				.append(this.height, castOther.height)
				.append(this.imageType, castOther.imageType)
				.append(this.image, castOther.image).isEquals();
	}

	/**
	 * append(byte[]) hashes the array contents, which matches the content comparison in equals, so
	 * equal pages hash equal.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(pageId).append(pageName)
				.append(levelSerial).append(x).append(y).append(width)
				.append(height).append(imageType).append(image).toHashCode();
	}

}
