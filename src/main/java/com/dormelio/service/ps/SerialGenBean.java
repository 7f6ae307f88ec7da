/*
 * Holds a running serial number for one combination of object class, serial field and field-value
 * filter, together with a string key for that combination. The key is built once in the
 * constructor. incAndGetSerial increments the atomic counter, so concurrent callers each get a
 * distinct value.
 */
package com.dormelio.service.ps;

import com.dormelio.pub.db.HqlFieldValuePair;
import com.dormelio.pub.db.HqlFieldValuePairList;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialGenBean implements Serializable {

	private static final long serialVersionUID = 20090527L;

	public final String poClass;
	public final String serialField;
	public final HqlFieldValuePairList hqlFieldValuePairList;
	/**
	 * Starts at 0, so the first incAndGetSerial returns 1.
	 */
	public final AtomicInteger serial = new AtomicInteger();
	public final String shandle;

	public SerialGenBean(String poClass, String serialField,
			HqlFieldValuePairList hqlFieldValuePairList) {
		super();
		this.poClass = poClass;
		this.serialField = serialField;
		this.hqlFieldValuePairList = hqlFieldValuePairList;
		shandle = getSHandle(poClass, serialField, hqlFieldValuePairList);
	}

	public String getSHandle() {
		return shandle;
	}

	public int incAndGetSerial() {
		return serial.incrementAndGet();
	}

	static public String getSHandle(String poClass, String serialField,
			HqlFieldValuePairList hqlFieldValuePairList) {

		// Key format: class, a dash, the field, then ";name=value" for each filter pair in list
		// order. For example, class Order, field no and one pair type=A give "Order-no;type=A";
		// with a null list the key is "Order-no".
		StringBuffer sb = new StringBuffer(poClass + "-" + serialField);
		if (hqlFieldValuePairList != null) {
			for (HqlFieldValuePair pair : hqlFieldValuePairList.getParameters()) {
				sb.append(';').append(pair.getVarName()).append('=')
						.append(pair.getVal());
			}
		}
		return sb.toString();
	}
}
