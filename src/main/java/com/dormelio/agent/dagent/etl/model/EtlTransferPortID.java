/*
 * Identifies a port of a transfer by transfer id and direction. Both fields take part in equals,
 * hashCode and toString, so the class can serve as a hash key. Changing a field through a setter
 * while the object is stored in a hash-based collection makes it unfindable there.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.pub.wfconst.Const.Direction;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlType
public class EtlTransferPortID implements Serializable {
    private static final long serialVersionUID = 20090527L;
    private int transferId; 
    private Direction direction;
    
    public EtlTransferPortID() {
        // The default is transfer 0 with direction BiDir.
        this(0, Direction.BiDir);
    }
    
    public EtlTransferPortID(int transferId, Direction direction) {
        this.transferId = transferId;
        this.direction = direction;
    }
    
    @Override
    public boolean equals(Object other) {
        if ( !(other instanceof EtlTransferPortID) ) return false;
        EtlTransferPortID castOther = (EtlTransferPortID) other;
        // Two ids are equal only when both transferId and direction match, so the same transfer
        // with In and Out gives two distinct ports.
        return new EqualsBuilder()
            .append(this.transferId, castOther.transferId)
            .append(this.direction, castOther.direction)
            .isEquals();
    }
    
    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps equal objects on equal hash codes.
        return new HashCodeBuilder()
            .append(this.transferId)
            .append(this.direction)
            .toHashCode();
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("transferId", this.transferId)
            .append("direction", this.direction)
            .toString();
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
