/*
 * Mutable bean that holds where a graph cell is drawn (x, y) and how large it is (width, height).
 * JAXB maps it as an XML type, and Java can serialize it.
 */
package com.dormelio.agent.dagent.etl.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

/**
 * Where and how large the graph cell of a table, transfer or variable is drawn.
 */
@XmlType
public class JgCellPaintInfo implements Serializable {
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 20090527L;
	/**
	 * All four are doubles that start at 0.0, so a new instance is an empty cell at the origin
	 * until the setters run.
	 */
	private double x;
	private double y;
	private double width;
	private double height;

	public JgCellPaintInfo() {
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}
}
