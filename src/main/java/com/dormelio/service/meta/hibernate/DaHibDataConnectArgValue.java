/*
 * Serializable record of one connection-argument value, storing val under a key of domainId, alias
 * and paraKey. equals, hashCode and toString use only those three key fields. So (1, "main",
 * "url") with val "x" equals the same key with val "y".
 */
package com.dormelio.service.meta.hibernate;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DaHibDataConnectArgValue implements Serializable {
    private static final long serialVersionUID = 20090527;

    /** identifier field */
    private int domainId;

    /** identifier field */
    private String alias;

    /** identifier field */
    private String paraKey;

    /** nullable persistent field */
    private String val;

    /** full constructor */
    public DaHibDataConnectArgValue ( int domainId, String alias, String paraKey, String val ) {
        this.domainId = domainId;
        this.alias = alias;
        this.paraKey = paraKey;
        this.val = val;
    }

    /** default constructor */
    public DaHibDataConnectArgValue (  ) {
    }

    /** minimal constructor */
    public DaHibDataConnectArgValue ( int domainId, String alias, String paraKey ) {
        // val is left null by this constructor.
        this.domainId = domainId;
        this.alias = alias;
        this.paraKey = paraKey;
    }

    public int getDomainId (  ) {
        return this.domainId;
    }

    public void setDomainId ( int domainId ) {
        this.domainId = domainId;
    }

    public String getAlias (  ) {
        return this.alias;
    }

    public void setAlias ( String alias ) {
        this.alias = alias;
    }

    public String getParaKey (  ) {
        return this.paraKey;
    }

    public void setParaKey ( String paraKey ) {
        // Key setters change hashCode, so do not change an instance held in a hash-based set or
        // map.
        this.paraKey = paraKey;
    }

    public String getVal (  ) {
        return this.val;
    }

    public void setVal ( String val ) {
        this.val = val;
    }

    public String toString (  ) {
        // val is left out, so records with different values print alike.
        return new ToStringBuilder(this).append("domainId", this.getDomainId()).append("alias", this.getAlias()).append("paraKey", this.getParaKey()).toString();
    }

    public boolean equals ( Object other ) {
        if(this==other) {
            return true;
        }
        if(!(other instanceof DaHibDataConnectArgValue)) {
            return false;
        }
        DaHibDataConnectArgValue castOther = (DaHibDataConnectArgValue)other;
        // Compares the three key fields through the getters, treating two nulls as equal.
        return new EqualsBuilder().append(this.getDomainId(), castOther.getDomainId()).append(this.getAlias(), castOther.getAlias()).append(this.getParaKey(), castOther.getParaKey()).isEquals();
    }

    public int hashCode (  ) {
        // Uses the same fields as equals, so equal records always share a hash code.
        return new HashCodeBuilder().append(this.getDomainId()).append(this.getAlias()).append(this.getParaKey()).toHashCode();
    }

}
