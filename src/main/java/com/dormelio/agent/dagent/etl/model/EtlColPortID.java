/*
 * Identifies a column port by table id, column name and direction. equals and hashCode both
 * combine all three fields through commons-lang builders, so the id can serve as a map or set key.
 * The fields stay mutable through setters, and changing one alters the hash of an object already
 * stored as a key.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.pub.wfconst.Const;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 字段端口标识符
 */
@XmlType
public class EtlColPortID implements Serializable {

	private static final long serialVersionUID = 20090527L;
	private int tableId;
	private String colName;
	private Const.Direction direction;

	public EtlColPortID() {
		// The default id is table 0, an empty column name and the BiDir direction.
		this(0, "", Const.Direction.BiDir);
	}

	public EtlColPortID(int tableId, String colName, Const.Direction direction) {
		this.tableId = tableId;
		this.colName = colName;
		this.direction = direction;
	}

	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without reaching the cast.
		if (o instanceof EtlColPortID == false)
			return false;

		EtlColPortID obj = (EtlColPortID) o;

		// Two ids for the same table and column but different directions are not equal.
		return new EqualsBuilder().append(this.tableId, obj.tableId)
				.append(this.colName, obj.colName).append(this.direction,
						obj.direction).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.tableId).append(this.colName)
				.append(this.direction).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this).append("tableId", tableId).append(
				"colName", colName).append("direction", direction).toString();
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public Const.Direction getDirection() {
		return direction;
	}

	public void setDirection(Const.Direction direction) {
		this.direction = direction;
	}

}
