/*
 * Pairs an HQL string with its HqlParameters in public final fields, as the unit hqlsExec takes in
 * batches; toString prints both.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

public class ParaBindedHql implements Serializable{
	private static final long serialVersionUID = 20090527L;
	public final String hql;
	public final HqlParameters p;
	public ParaBindedHql(String hql, HqlParameters p) {
		super();
		this.hql = hql;
		this.p = p;
	}
	@Override
	public String toString() {
		return "ParaBindedHql{" +
				"hql=" + hql +
				", p=" + p +
				'}';
	}
}
