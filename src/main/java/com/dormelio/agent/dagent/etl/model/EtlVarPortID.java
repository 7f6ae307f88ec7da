/*
 * Identifies a variable's port. Only varId takes part in equals, hashCode and toString, and
 * direction is carried along without affecting identity. Every new instance starts as BiDir.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.pub.wfconst.Const.Direction;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlType
public class EtlVarPortID implements Serializable {
    private static final long serialVersionUID = 20090527L;
    private int varId; 
    private Direction direction;
    
    public EtlVarPortID() {
        this(0);
    }
    
    public EtlVarPortID(int varId) {
        this.direction = Direction.BiDir;
        this.varId = varId;
    }
    
    @Override
    public boolean equals(Object other) {
        if ( !(other instanceof EtlVarPortID) ) return false;
        EtlVarPortID castOther = (EtlVarPortID) other;
        // Direction is ignored, so ids with the same varId and different directions are equal.
        return new EqualsBuilder()
            .append(this.varId, castOther.varId)
            .isEquals();
    }
    
    @Override
    public int hashCode() {
        // Uses varId itself as the hash, matching equals on that one field.
        return varId;
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("varId", this.varId)
            .toString();
    }

    public int getVarId() {
        return varId;
    }

    public void setVarId(int varId) {
        this.varId = varId;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
