/*
 * SQLException that also carries the id of the expression whose sub-statement parameter failed to
 * bind.
 */
package com.dormelio.db.impl.ex;

import java.sql.SQLException;

/**
 * 动态绑定 Select 指令的语句中，有些子语句参数没有成功绑定。
 */
public class EtlDynamicBindingException  extends SQLException {

    /** 表达式的ID。*/
	final int exprId;
	
	public EtlDynamicBindingException(int exprId, String reason) {
		super(reason);
		this.exprId = exprId;
	}
}
