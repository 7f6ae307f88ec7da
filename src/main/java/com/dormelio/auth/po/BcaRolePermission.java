/*
 * Holds the permission flags one role has on one operation object, as eight nullable fields with
 * plain getters and setters. toString, equals and hashCode are built with commons-lang builders
 * over all eight fields in the same order. Equality is therefore by full value, not just by role
 * and object: the same role and object with different flags or update stamps gives unequal
 * instances.
 */
package com.dormelio.auth.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class BcaRolePermission implements Serializable {
  private String roleId;
  private String operationObject;
  private String authList;
  private String authRead;
  private String authDebug;
  private String authAll;
  private String updateUser;
  private Timestamp updateDate;
  
  public BcaRolePermission() {
  }
  
  /**
   * Sets only the role and the operation object. The four auth fields and both update fields stay
   * null until their setters are called.
   */
  public BcaRolePermission(String roleId , String operationObject) {
      this.roleId = roleId;
      this.operationObject = operationObject;
  }
  
  /**
   * Takes authList before authRead, the reverse of BcaUserPermission's full constructor, so check
   * the argument order when copying calls between the two.
   */
  public BcaRolePermission(String roleId , String operationObject,String authList, String authRead, String authDebug, String authAll, String updateUser, Timestamp updateDate) {      
      this.roleId = roleId;
      this.operationObject = operationObject;
      this.authList = authList;
      this.authRead = authRead;
      this.authDebug = authDebug;
      this.authAll  = authAll;
      this.updateUser = updateUser;
      this.updateDate = updateDate;
  }
  
  public void setRoleId(String roleId) {
      this.roleId = roleId;
  }
  
  public String getRoleId() {
      return this.roleId;
  }
  public void setOperationObject(String operationObject) {
      this.operationObject = operationObject;
  }
  
  public String getOperationObject() {
      return this.operationObject;
  }
  public void setAuthList(String authList) {
      this.authList = authList;
  }
  
  public String getAuthList() {
      return this.authList;
  }
  public void setAuthRead(String authRead) {
      this.authRead = authRead;
  }
  
  public String getAuthRead() {
      return this.authRead;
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
      return new ToStringBuilder(this).append("roleId",this.roleId).append("operationObject",this.operationObject).append("authList",this.authList).append("authRead",this.authRead).append("authDebug",this.authDebug).append("authAll",this.authAll).append("updateUser",this.updateUser).append("updateDate",this.updateDate).toString();
  }
  
  /**
   * Also returns false for null, since null is never an instance. EqualsBuilder then skips the
   * remaining fields once one differs, and two null fields count as equal.
   */
  public boolean equals(Object other) {
      if (!(other instanceof BcaRolePermission)) return false;
      BcaRolePermission castOther = (BcaRolePermission) other;
      
      return new EqualsBuilder().append(this.roleId,castOther.roleId).append(this.operationObject,castOther.operationObject).append(this.authList,castOther.authList).append(this.authRead,castOther.authRead).append(this.authDebug,castOther.authDebug).append(this.authAll,castOther.authAll).append(this.updateUser,castOther.updateUser).append(this.updateDate,castOther.updateDate).isEquals();
  }
  
  /**
   * Covers the same eight fields as equals, which keeps equal objects hashing alike. Setters
   * change the result, so an instance must not be changed while it is a key in a hash map or set.
   */
  public int hashCode() {
      return new HashCodeBuilder().append(this.roleId).append(this.operationObject).append(this.authList).append(this.authRead).append(this.authDebug).append(this.authAll).append(this.updateUser).append(this.updateDate).toHashCode();
  }
  
}
