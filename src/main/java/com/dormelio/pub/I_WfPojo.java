/*
 * Serializable entity exposing primary-key hash codes, overall or for a named key.
 */
package com.dormelio.pub;

import java.io.Serializable;

/**
 * 实体bean的主键哈希接口。
 * */
public interface I_WfPojo extends Serializable {
  public int getPkHashCode();
  public int getPkHashCode(String pkKey);
}
