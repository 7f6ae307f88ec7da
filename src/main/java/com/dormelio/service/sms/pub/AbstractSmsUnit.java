/*
 * Base type for an outgoing short message, holding the callee list, sender, charge number and text
 * as plain mutable fields that subclasses reach through protected access.
 */
package com.dormelio.service.sms.pub;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 短信单元：被叫号码、发送方、计费号码、短信内容。
 */
public abstract class AbstractSmsUnit {

	/**
	 * One static logger shared by every subclass and instance.
	 */
	protected static Log log = LogFactory.getLog();

	/**
	 * 被叫号码，多个号码以 ; 或 , 分隔。
	 */
	protected String called;

	/**
	 * 发送方（主叫）号码。
	 */
	protected String caller;

	/**
	 * 计费号码。
	 */
	protected String chargePhone;

	/**
	 * 短信内容。
	 */
	protected String content;

	/**
	 * Stores all four values as given; called is not split here and nothing is null-checked.
	 */
	public AbstractSmsUnit(String called, String caller, String chargePhone, String content) {
		this.called = called;
		this.caller = caller;
		this.chargePhone = chargePhone;
		this.content = content;
	}

	public String getCalled() {
		return this.called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getCaller() {
		return this.caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Only a getter exists for chargePhone, but subclasses can still assign the protected field.
	 */
	public String getChargePhone() {
		return this.chargePhone;
	}
}
