/*
 * Immutable pairing of one persistence action with the object it applies to. It is serializable so
 * it can travel inside a PoUpdateQueue, and toString shows both fields.
 */
package com.dormelio.service.ps;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 对PO的持久化操作
 */
public class PoUpdateBean implements Serializable {

	private static final long serialVersionUID = 20090527L;

	public final PoUpdateAction act;
	public final Object po;

	public PoUpdateBean(PoUpdateAction act, Object po) {
		this.act = act;
		this.po = po;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("act", act)
				.append("po", po)
				.toString();
	}
}
