/*
 * Describes a workflow method's signature: owning template and activity ids, name, a one-character
 * return type and an ordered inArgsList. The list is the source of truth. inArgsString and
 * inArgsXml are caches that the create* methods rebuild from it. loadInArgsFromXml refills the
 * list from XML in the form createInArgsXml writes. getIdentifier and getMethodDefineString both
 * overwrite inArgsString as a side effect.
 */
package com.dormelio.pub.util;

import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.pub.WfDom;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * 工作流方法定义：方法名、参数列表及返回类型
 */
public class AbstractWfMethod implements Serializable
{
	private static final long serialVersionUID = 20090527L;
	static Log log = LogFactory.getLog();

	public String subjectTemplateId;
	public String activityId;
	public String methodName;
	public String inArgsString;
	public String inArgsXml;
	public char retType; 			// 返回类型

	public ArrayList<InArgItem> inArgsList = new ArrayList<InArgItem>();

	/**
	 * Joins the type characters with ", ". For example, args typed 's' and 'i' give "s, i", and an
	 * empty list gives "".
	 */
	public String createInArgsString_Type() // 重新解析inArgsString，取自inArgsList
	{
		inArgsString = "";
		for (InArgItem inArg : inArgsList)
		{
			if (inArgsString.length() != 0)
				inArgsString += ", ";
			inArgsString += Character.toString(inArg.varType);
		}
		return inArgsString;
	}

	public String getIdentifier()
	{
		// The identifier depends only on the name and the argument types, such as "foo(s, i)", so
		// argument names never tell two methods apart.
		return methodName + "(" + createInArgsString_Type() + ")";
	}
	
	/**
	 * 返回完整的定义，如int foo(String a, int b)
	 */
	public String getMethodDefineString()
	{
		return WfRuntimeJavaShell.getVarTypeStringFromChar(retType) + " " + methodName + "(" + createInArgsString_TypeAndName() + ")";
	}

	/**
	 * Writes the type-and-name form into the same inArgsString field, so the field holds whichever
	 * form was built last.
	 */
	public String createInArgsString_TypeAndName() // 重新解析inArgsString，取自inArgsList
	{
		inArgsString = "";
		for (InArgItem inArg : inArgsList)
		{
			if (inArgsString.length() != 0)
				inArgsString += ", ";
			inArgsString += WfRuntimeJavaShell.getVarTypeStringFromChar(inArg.varType) + " " +inArg.argName;
		}
		return inArgsString;
	}

	// ---------------------------------------------------------------------------

	public boolean loadInArgsFromXml(String xml)
	{
		// The list is cleared first, so a failed parse leaves no arguments. A null or empty xml
		// counts as success with no arguments.
		inArgsList.clear();
		if (xml == null || xml.length() == 0)
			return true;
		
		WfDom dom = new WfDom();
		if (!dom.readFromString(xml))
		{
			log.error("parseInArgsXml " + xml + " failed.");
			return false;
		}

		Element root = dom.getDocument().getRootElement();
		// Every child of the root becomes an argument, in document order, whatever its tag name,
		// so the arg_N numbering written by createInArgsXml is not read back.
		for (Iterator it = root.elementIterator(); it.hasNext(); )
		{
			Element inArgElem = (Element) it.next();
			String argName = inArgElem.attributeValue("argName");
			// 's' is passed as the fallback when varType is missing or empty.
			char varType = Toolfunc.get1stCharFromString(inArgElem.attributeValue("varType"), 's');
			String helpInfo = inArgElem.attributeValue("helpInfo");
			InArgItem inArgItem = new InArgItem(argName, varType, helpInfo);
			inArgsList.add(inArgItem);
		}

		// Rebuilds the cached type string so it matches the freshly loaded list.
		createInArgsString_Type();
		return true;
	}

	public String createInArgsXml()
	{
		WfDom dom = new WfDom();
		Element root = dom.getDocument().addElement("inArgs");
		// Element names start at 1: arg_1, arg_2, and so on, in list order.
		int i = 1;
		for (InArgItem inArg : inArgsList)
		{
			Element inArgElem = root.addElement("arg_" + i);
			inArgElem.addAttribute("argName", inArg.argName);
			inArgElem.addAttribute("varType", Character.toString(inArg.varType));
			inArgElem.addAttribute("helpInfo", inArg.helpInfo);
			i++;
		}
		inArgsXml = dom.asXML(false);
		return inArgsXml;
	}

	public String overview()
	{
		return Wftool.overviewObjectFields(this, "*", "    ", "; ", false, null);
	}

}
