/*
 * Holds the permission flags one staff member has on one operation object, mirroring
 * BcaRolePermission with staffId in place of roleId. All eight fields are nullable Strings or a
 * Timestamp with plain accessors. toString, equals and hashCode each run commons-lang builders
 * over all eight fields in the same order. Equality is therefore by full value: the same staff
 * member and object with different flags or update stamps gives unequal objects.
 */
package com.dormelio.auth.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class BcaUserPermission implements Serializable {
  
  private String staffId;
  private String operationObject;
  private String authRead;
  private String authList;
  private String authDebug;
  private String authAll;
  private String updateUser;
  private Timestamp updateDate;
  
  public BcaUserPermission() {
  }
  
  /**
   * Sets only the staff id and operation object. Every auth flag and both update fields remain
   * null.
   */
  public BcaUserPermission(String staffId , String operationObject) {
      this.staffId = staffId;
      this.operationObject = operationObject;
  }
  
  /**
   * Takes authRead before authList, the opposite order from BcaRolePermission's full constructor.
   * Passing the arguments in that other order would silently swap the two flags.
   */
  public BcaUserPermission(String staffId , String operationObject,String authRead, String authList, String authDebug, String authAll, String updateUser, Timestamp updateDate) {      
      this.staffId = staffId;
      this.operationObject = operationObject;
      this.authRead = authRead;
      this.authList = authList;
      this.authDebug = authDebug;
      this.authAll  = authAll;
      this.updateUser = updateUser;
      this.updateDate = updateDate;
  }
  
  public void setStaffId(String staffId) {
      this.staffId = staffId;
  }
  
  public String getStaffId() {
      return this.staffId;
  }
  public void setOperationObject(String operationObject) {
      this.operationObject = operationObject;
  }
  
  public String getOperationObject() {
      return this.operationObject;
  }
  public void setAuthRead(String authRead) {
      this.authRead = authRead;
  }
  
  public String getAuthRead() {
      return this.authRead;
  }
  public void setAuthList(String authList) {
      this.authList = authList;
  }
  
  public String getAuthList() {
      return this.authList;
  }
  public void setAuthDebug(String authDebug) {
      this.authDebug = authDebug;
  }
  
  public String getAuthDebug() {
      return this.authDebug;
  }
  public void setAuthAll(String authAll) {
      this.authAll = authAll;
  }
  
  public String getAuthAll() {
      return this.authAll;
  }
  public void setUpdateUser(String updateUser) {
      this.updateUser = updateUser;
  }
  
  public String getUpdateUser() {
      return this.updateUser;
  }
  public void setUpdateDate(Timestamp updateDate) {
      this.updateDate = updateDate;
  }
  
  public Timestamp getUpdateDate() {
      return this.updateDate;
  }
  
  public String toString() {
      return new ToStringBuilder(this).append("staffId",this.staffId).append("operationObject",this.operationObject).append("authRead",this.authRead).append("authList",this.authList).append("authDebug",this.authDebug).append("authAll",this.authAll).append("updateUser",this.updateUser).append("updateDate",this.updateDate).toString();
  }
  
  /**
   * The instanceof test also returns false for null, so no separate null check is needed. Field
   * values are compared with equals, and two null fields count as a match.
   */
  public boolean equals(Object other) {
      if (!(other instanceof BcaUserPermission)) return false;
      BcaUserPermission castOther = (BcaUserPermission) other;
      
      return new EqualsBuilder().append(this.staffId,castOther.staffId).append(this.operationObject,castOther.operationObject).append(this.authRead,castOther.authRead).append(this.authList,castOther.authList).append(this.authDebug,castOther.authDebug).append(this.authAll,castOther.authAll).append(this.updateUser,castOther.updateUser).append(this.updateDate,castOther.updateDate).isEquals();
  }
  
  /**
   * Uses exactly the fields equals compares, so equal objects share a hash. Because every setter
   * feeds into it, an instance placed in a hash-based collection must not be changed while it is
   * there.
   */
  public int hashCode() {
      return new HashCodeBuilder().append(this.staffId).append(this.operationObject).append(this.authRead).append(this.authList).append(this.authDebug).append(this.authAll).append(this.updateUser).append(this.updateDate).toHashCode();
  }
  
  
  
}
