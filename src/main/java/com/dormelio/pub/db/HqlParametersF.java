/*
 * Keeps an ordered list of HqlFieldPara entries, each a field name with a Hibernate Type and a
 * value, and turns the names into the assignment list of an HQL UPDATE SET clause through
 * getSetStr. Entries are managed by index or appended, as in HqlParameters, and getParameters
 * exposes the live list.
 */
package com.dormelio.pub.db;

import com.dormelio.pub.tools.Stringtool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.type.Type;

/**
 * 专用于将 UPDATE TableName t SET t.fieldA = ?, t.fieldB = ?, t.fieldC = ?
 */
public class HqlParametersF implements Serializable{
    private static final long serialVersionUID = 20090527L;
	private final List<HqlFieldPara> parameters = new ArrayList<HqlFieldPara>();
	public void clear(){
		parameters.clear();
	}
	public HqlFieldPara getParameter(int i){
		return parameters.get(i);
	}
	public void setParameter(int i, HqlFieldPara p){
		parameters.set(i, p);
	}
	public void setParameter(int i, String fieldName, Type type, Object val){
		HqlFieldPara p = new HqlFieldPara(fieldName, type, val);
		parameters.set(i, p);
	}	
	public void addParameter(HqlFieldPara p){
		parameters.add(p);
	}
	public void addParameter(String fieldName, Type type, Object val){
		HqlFieldPara p = new HqlFieldPara(fieldName, type, val);
		parameters.add(p);
	}
	public List<HqlFieldPara> getParameters() {
		return parameters;
	}
	public boolean isEmpty() {
		return parameters.isEmpty();
	}
	public String toString() {
		return new ToStringBuilder(this)
		.append("size", parameters.size())
		.append("parameters", parameters)
		.toString();
	}
	public HqlFieldPara removeParameter(int i) {
		return parameters.remove(i);		
	}
	
	/**
	 * For alias "t" and fields a then b, the loop yields "t.a=?,t.b=?,", which is then passed to
	 * Stringtool.reduceLength with 1; each ? follows list order, so the values must be bound in
	 * that same order, and an empty list leaves sb empty before the call.
	 */
	public String getSetStr(String tableAlias) {
		StringBuilder sb = new StringBuilder();
		for (HqlFieldPara p : parameters){
			sb.append(tableAlias).append('.').append(p.getFieldName()).append("=?,");
		}
		Stringtool.reduceLength(sb, 1);
		return sb.toString();
	}	


	
}
