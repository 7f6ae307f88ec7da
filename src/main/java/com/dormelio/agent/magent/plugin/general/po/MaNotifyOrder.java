/*
 * Holds one notification order as a persistable object: sixteen fields with plain accessors, built
 * empty, with only the key pair, or with every field. equals and hashCode compare all sixteen
 * fields, while the key hashes cover only domainId and orderSerial. Two orders with the same key
 * but different text are therefore unequal, yet they share a key hash. The criteria overload turns
 * a parsed criteria string into the same key hash, so a lookup built from text can match a stored
 * object.
 */
package com.dormelio.agent.magent.plugin.general.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MaNotifyOrder implements I_WfPojo {

    // Fields    
     protected int domainId;
     /**
      * With domainId, this forms the pair that the key hash methods use. The notify tool assigns
      * it from an incremented static counter.
      */
     protected int orderSerial;
     protected String notifyMethodId;
     /**
      * A delete by work item matches on this field and removes every order for that item.
      */
     protected int workItemId;
     protected int notifyStep;
     protected String loginId;
     protected String dutyCode;
     protected String notifyMessage;
     protected String calledList;
     protected String callingId;
     /**
      * The notify tool sets both createTime and callTime to the system time when it appends an
      * order.
      */
     protected Timestamp createTime;
     protected Timestamp expireTime;
     /**
      * The notify tool appends orders with status 0.
      */
     protected int orderStatus;
     protected Timestamp callTime;
     protected boolean timeControlEnable;
     protected String createrId;


    // Constructors
    public MaNotifyOrder() {
    }

   /**
    * Fills only the key pair and leaves the other fields at their defaults. A delete by serial
    * needs no other data.
    */
   public MaNotifyOrder(int domainId, int orderSerial) {
      this.domainId = domainId;
      this.orderSerial = orderSerial;
   }

	/** full constructor */
   public MaNotifyOrder(
         int domainId,
         int orderSerial,
         String notifyMethodId,
         int workItemId,
         int notifyStep,
         String loginId,
         String dutyCode,
         String notifyMessage,
         String calledList,
         String callingId,
         Timestamp createTime,
         Timestamp expireTime,
         int orderStatus,
         Timestamp callTime,
         boolean timeControlEnable,
         String createrId
	) {
      // Stores each argument as given. Timestamps are not copied, so a caller that changes a
      // Timestamp afterwards also changes this order.
      this.domainId = domainId;
      this.orderSerial = orderSerial;
      this.notifyMethodId = notifyMethodId;
      this.workItemId = workItemId;
      this.notifyStep = notifyStep;
      this.loginId = loginId;
      this.dutyCode = dutyCode;
      this.notifyMessage = notifyMessage;
      this.calledList = calledList;
      this.callingId = callingId;
      this.createTime = createTime;
      this.expireTime = expireTime;
      this.orderStatus = orderStatus;
      this.callTime = callTime;
      this.timeControlEnable = timeControlEnable;
      this.createrId = createrId;
   }

   
   // Property accessors
   public int getDomainId() {
      return this.domainId;
   }
   
   public void setDomainId(int domainId) {
      this.domainId = domainId;
   }
   public int getOrderSerial() {
      return this.orderSerial;
   }
   
   public void setOrderSerial(int orderSerial) {
      this.orderSerial = orderSerial;
   }
   public String getNotifyMethodId() {
      return this.notifyMethodId;
   }
   
   public void setNotifyMethodId(String notifyMethodId) {
      this.notifyMethodId = notifyMethodId;
   }
   public int getWorkItemId() {
      return this.workItemId;
   }
   
   public void setWorkItemId(int workItemId) {
      this.workItemId = workItemId;
   }
   public int getNotifyStep() {
      return this.notifyStep;
   }
   
   public void setNotifyStep(int notifyStep) {
      this.notifyStep = notifyStep;
   }
   public String getLoginId() {
      return this.loginId;
   }
   
   public void setLoginId(String loginId) {
      this.loginId = loginId;
   }
   public String getDutyCode() {
      return this.dutyCode;
   }
   
   public void setDutyCode(String dutyCode) {
      this.dutyCode = dutyCode;
   }
   public String getNotifyMessage() {
      return this.notifyMessage;
   }
   
   public void setNotifyMessage(String notifyMessage) {
      this.notifyMessage = notifyMessage;
   }
   public String getCalledList() {
      return this.calledList;
   }
   
   public void setCalledList(String calledList) {
      this.calledList = calledList;
   }
   public String getCallingId() {
      return this.callingId;
   }
   
   public void setCallingId(String callingId) {
      this.callingId = callingId;
   }
   public Timestamp getCreateTime() {
      return this.createTime;
   }
   
   public void setCreateTime(Timestamp createTime) {
      this.createTime = createTime;
   }
   public Timestamp getExpireTime() {
      return this.expireTime;
   }
   
   public void setExpireTime(Timestamp expireTime) {
      this.expireTime = expireTime;
   }
   public int getOrderStatus() {
      return this.orderStatus;
   }
   
   public void setOrderStatus(int orderStatus) {
      this.orderStatus = orderStatus;
   }
   public Timestamp getCallTime() {
      return this.callTime;
   }
   
   public void setCallTime(Timestamp callTime) {
      this.callTime = callTime;
   }
   public boolean isTimeControlEnable() {
      return this.timeControlEnable;
   }
   
   public void setTimeControlEnable(boolean timeControlEnable) {
      this.timeControlEnable = timeControlEnable;
   }
   public String getCreaterId() {
      return this.createrId;
   }
   
   public void setCreaterId(String createrId) {
      this.createrId = createrId;
   }

   /**
    * Covers all sixteen fields in the same order as equals, so equal objects hash equal. Any
    * setter call changes the hash, so an order held in a hash-based collection should not be
    * modified.
    */
   public int hashCode() {
		return new HashCodeBuilder()
			.append(domainId)
			.append(orderSerial)
			.append(notifyMethodId)
			.append(workItemId)
			.append(notifyStep)
			.append(loginId)
			.append(dutyCode)
			.append(notifyMessage)
			.append(calledList)
			.append(callingId)
			.append(createTime)
			.append(expireTime)
			.append(orderStatus)
			.append(callTime)
			.append(timeControlEnable)
			.append(createrId)
			.toHashCode();
   }
   
   public boolean equals(Object other) {
      // instanceof also rejects null, so equals(null) returns false.
      if ( !(other instanceof MaNotifyOrder) ) {
			return false;
		}
		MaNotifyOrder castOther = (MaNotifyOrder) other;
		// Compares every field, nulls included: two null strings count as equal.
		return new EqualsBuilder()
			.append(domainId, castOther.domainId)
			.append(orderSerial, castOther.orderSerial)
			.append(notifyMethodId, castOther.notifyMethodId)
			.append(workItemId, castOther.workItemId)
			.append(notifyStep, castOther.notifyStep)
			.append(loginId, castOther.loginId)
			.append(dutyCode, castOther.dutyCode)
			.append(notifyMessage, castOther.notifyMessage)
			.append(calledList, castOther.calledList)
			.append(callingId, castOther.callingId)
			.append(createTime, castOther.createTime)
			.append(expireTime, castOther.expireTime)
			.append(orderStatus, castOther.orderStatus)
			.append(callTime, castOther.callTime)
			.append(timeControlEnable, castOther.timeControlEnable)
			.append(createrId, castOther.createrId)
			.isEquals();
   }

	/**
	 * Reads values through the getters rather than the fields, so a subclass that overrides a
	 * getter changes the printed value.
	 */
	public String toString() {
		return new ToStringBuilder(this)
			.append("domainId", getDomainId())
			.append("orderSerial", getOrderSerial())
			.append("notifyMethodId", getNotifyMethodId())
			.append("workItemId", getWorkItemId())
			.append("notifyStep", getNotifyStep())
			.append("loginId", getLoginId())
			.append("dutyCode", getDutyCode())
			.append("notifyMessage", getNotifyMessage())
			.append("calledList", getCalledList())
			.append("callingId", getCallingId())
			.append("createTime", getCreateTime())
			.append("expireTime", getExpireTime())
			.append("orderStatus", getOrderStatus())
			.append("callTime", getCallTime())
			.append("timeControlEnable", isTimeControlEnable())
			.append("createrId", getCreaterId())
			.toString();
	}

   /**
    * Hashes only domainId, then orderSerial, exactly as getStaticPkHashCode does. An object with
    * domainId 1 and orderSerial 42 and the key pair 1, 42 give the same number.
    */
   public int getPkHashCode() {
      return new HashCodeBuilder()
         .append(domainId).append(orderSerial).toHashCode();
   }

   public int getPkHashCode(String criteria) {
      Map<String, String> criteriaMap = Stringtool
            .getCriteriaMapFromString(criteria);
      // A key missing from the criteria map is passed to Numtool.parseInt with 0 as the fallback
      // argument.
      int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
      int orderSerial = Numtool.parseInt(criteriaMap.get("orderSerial"), 0);
      // Delegates so the hash is computed exactly as for a loaded object's key.
      return getStaticPkHashCode(domainId, orderSerial);
   }

   static public int getStaticPkHashCode(int domainId, int orderSerial) {
      // The append order, domainId before orderSerial, must match getPkHashCode(); otherwise equal
      // keys would hash differently.
      return new HashCodeBuilder()
         .append(domainId).append(orderSerial).toHashCode();
   }
}
