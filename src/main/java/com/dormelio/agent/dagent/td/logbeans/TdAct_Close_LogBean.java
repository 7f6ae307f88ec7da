/*
 * JAXB root log bean with no properties whose summary() always returns an empty string, so its
 * serialized record carries no data.
 */
package com.dormelio.agent.dagent.td.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TdAct_Close_LogBean implements I_BlogBean {
	
	public TdAct_Close_LogBean() {
	}

	@Override
	public String summary() {
		
		return String.format(
				"");
	}
}
