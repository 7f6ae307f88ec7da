/*
 * Describes one file as a node in a tree: its path, project home, model type and access URL, plus
 * a link to a parent node and a list of child nodes. Equality looks only at the four strings and
 * ignores parent and children, and toString shows the path alone.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 记录一个Dream2Time项目下， 各个文件的路径、文件类型.
 * 
 * 
 */
public class FilesInfo implements Serializable {
	private String filePath;
	private String modelType;
	private String projHome;
	private String visiteUrl;

	private FilesInfo parent;

	private ArrayList<FilesInfo> children;

	public String getFilePath() {
		return filePath;
	}

	public FilesInfo() {

	}

	/**
	 * Arguments come as path, project home, model type, URL; modelType is third here although it
	 * is declared before projHome.
	 */
	public FilesInfo(String filePath, String projHome, String modelType,
			String visiteUrl) {
		this.filePath = filePath;
		this.projHome = projHome;
		this.modelType = modelType;
		this.visiteUrl = visiteUrl;
	}

	public FilesInfo getParent() {
		return parent;
	}

	public void setParent(FilesInfo parent) {
		this.parent = parent;
	}

	public ArrayList<FilesInfo> getChildren() {
		// The child list is created on first request, so this never returns null. Callers add
		// children to the returned list directly, and nothing here sets their parent link.
		if (children == null)
			children = new ArrayList<FilesInfo>();

		return children;
	}

	public String toString() {
		return filePath;
	}

	/**
	 * @return the modelType
	 */
	public String getModelType() {
		return modelType;
	}

	/**
	 * @param modelType
	 *            the modelType to set
	 */
	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * @return the projHome
	 */
	public String getProjHome() {
		return projHome;
	}

	/**
	 * @param projHome
	 *            the projHome to set
	 */
	public void setProjHome(String projHome) {
		this.projHome = projHome;
	}

	/**
	 * @param filePath
	 *            the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean equals(Object o) {

		if (o == null)
			return false;
		if (this == o)
			return true;
		if (!(o instanceof FilesInfo))
			return false;

		FilesInfo o1 = (FilesInfo) o;
		return same(o1.getFilePath(), this.filePath)
				&& same(o1.getProjHome(), this.projHome)
				&& same(o1.getModelType(), this.modelType)
				&& same(o1.getVisiteUrl(), this.visiteUrl);
	}

	/**
	 * Null-safe string match: two nulls count as equal, a null and a non-null do not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return the visiteUrl
	 */
	public String getVisiteUrl() {
		return this.visiteUrl;
	}

	/**
	 * @param visiteUrl
	 *            the visiteUrl to set
	 */
	public void setVisiteUrl(String visiteUrl) {
		this.visiteUrl = visiteUrl;
	}
}
