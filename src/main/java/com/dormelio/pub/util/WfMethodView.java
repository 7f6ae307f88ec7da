/*
 * Describes a workflow method for display: a sort serial and free help text on top of the fields
 * inherited from AbstractWfMethod. The full constructor fills the inherited fields and then builds
 * the argument list from the given XML. The add, remove and clear methods change only inArgsList.
 * refreshAllStrings calls the inherited builders for the XML and string forms.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Wftool;

import java.util.Iterator;

public class WfMethodView extends AbstractWfMethod {
	protected int dispSerial;
	protected String helpInfo;// Text info. No format constraint.
	
	/**
	 * Leaves every field at its default and parses no XML.
	 */
	public WfMethodView() {		
	}
	
	public WfMethodView(String subjectTemplateId, String activityId, String methodName,
			String inArgsString, int dispSerial, char retType,
			String inArgsXml, String note) {
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.methodName = methodName;
		this.inArgsString = inArgsString;
		this.dispSerial = dispSerial;
		this.retType = retType;
		this.inArgsXml = inArgsXml;
		helpInfo = note;
		
		// Runs after every field is assigned; inArgsString is stored as passed and is not checked
		// against the parsed list.
		loadInArgsFromXml(inArgsXml);
	}
	
	public void clearArgs() {
		inArgsList.clear();
	}
		
	public void addInArg(InArgItem arg) {
		inArgsList.add(arg);
	}
	
	public void removeInArg(String argName) {
		Iterator it = inArgsList.iterator();
		while(it.hasNext()) {
			InArgItem inArg = (InArgItem) it.next();
			if (inArg.argName.equals(argName)) {
				// The loop breaks right after the removal, so only the first item with that name
				// goes and the iterator is never advanced over the changed list.
				inArgsList.remove(inArg);
				break;
			}
		}
	}
	
	public void refreshAllStrings() {
		createInArgsXml();
		createInArgsString_Type();
	}
	
	public void addInArg(String argName, char varType, String helpInfo) {
		inArgsList.add(new InArgItem(argName, varType, helpInfo));
	}
	
	@Override
	public String overview() {
		return Wftool.overviewObjectFields(this);
	}
	
	public int getDispSerial() {
		return dispSerial;
	}
	
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}
	
	public String getHelpInfo() {
		return helpInfo;
	}
	
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}
	

}
