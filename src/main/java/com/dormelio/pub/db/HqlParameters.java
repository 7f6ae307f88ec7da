/*
 * Holds an ordered, mutable list of HqlPara entries, each built from a Hibernate Type and a value,
 * with index-based get, set and remove, appends, clear and a ToStringBuilder dump of size and
 * entries.
 */
package com.dormelio.pub.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.type.Type;

public class HqlParameters implements Serializable{
    private static final long serialVersionUID = 20090527L;
	private final List<HqlPara> parameters = new ArrayList<HqlPara>();
	public void clear(){
		parameters.clear();
	}
	public HqlPara getParameter(int i){
		return parameters.get(i);
	}
	/**
	 * Like ArrayList.set, this replaces an existing index and throws IndexOutOfBoundsException
	 * unless 0 <= i < size(); use addParameter to grow the list.
	 */
	public void setParameter(int i, HqlPara p){
		parameters.set(i, p);
	}
	public void setParameter(int i, Type type, Object val){
		HqlPara p = new HqlPara(type, val);
		parameters.set(i, p);
	}	
	public void addParameter(HqlPara p){
		parameters.add(p);
	}
	public void addParameter(Type type, Object val){
		HqlPara p = new HqlPara(type, val);
		parameters.add(p);
	}
	/**
	 * Returns the live list, not a copy, so edits by callers change this object.
	 */
	public List<HqlPara> getParameters() {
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
	public HqlPara removeParameter(int i) {
		return parameters.remove(i);		
	}
	


	
}
