/*
 * Wraps one dom4j Document held in a field. createNewDocument, openDocument and readFromString
 * replace it, asXML and writeToFile serialize it, and parsing always goes through createReader.
 * The entry helpers turn key/value pairs into child elements carrying a key attribute and a value
 * attribute, and back. The static helpers build a throwaway WfDom to turn a map into an XML string
 * or an XML string into a map.
 */
package com.dormelio.pub;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.VisitorSupport;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
简介：xml封装操作。使用该类xml可以方便的保存、载入和其它操作。
*/
public class WfDom {
	static final Log log = LogFactory.getLog();

    /**
     * Starts as an empty document; openDocument sets it to null when a file cannot be read.
     */
    private Document	document = DocumentHelper.createDocument();

    public Document getDocument(){
    	return document;
    }
    /**
     * 生成新的空文档对象。返回真正为成功
     */
    public boolean createNewDocument(){
    	document = DocumentHelper.createDocument();
    	return document!=null;
    }

    /**
        转为xml字符串
     */
    public String asXML(boolean prettyFormat){
    	return asXML(prettyFormat, SGlobal.fileEncoding);
    }
    /**
     * Without pretty format the encoding argument is unused and the compact form is returned. With
     * it, the document is written to a byte buffer in the given encoding and decoded with the same
     * one; any failure is logged and yields an empty string.
     */
    public String asXML(boolean prettyFormat, String encoding){
    	if (!prettyFormat)
    		return document.asXML();
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try{
    		OutputFormat format = OutputFormat.createPrettyPrint();
    		format.setEncoding(encoding);
	        XMLWriter writer = new XMLWriter(baos, format);
	        writer.write(document);
	        writer.close();
	        baos.flush();
	        return new String(baos.toByteArray(), encoding);
    	}catch (Exception ex){
    		log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return "";
    	}finally{
    		try{baos.close();}catch(IOException ex){}
    	}
    }

    /**
     * 创建不解析外部实体的SAXReader
     */
    private static SAXReader createReader(){
    	SAXReader reader = new SAXReader();
    	try {
    		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	} catch (SAXException ex) {
    		log.warn("cannot disable external entities: " + ex.getMessage());
    	}
    	return reader;
    }

    /**
    if cannot read, document becomes null
     */
    public boolean openDocument(String filename){
		try {
			SAXReader reader = createReader();
			document = reader.read(new File(filename));
	    	return true;
		} catch (DocumentException e) {
			log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
			document = null;
	    	return false;
		}

    }

    /**
     * 可以重新　创建　document根节点
	 */
	public boolean readFromString(String xmlStr){
		SAXReader reader = createReader();
		try {
			StringReader sr = new StringReader(xmlStr);
			document = reader.read(sr);
			return true;
		} catch (DocumentException ex) {
			log.error(ex.toString(), ex);
			return false;
		}
	}

	/**
	 * 输出为文件默认应该还是需要换行的
 	 */
	public boolean writeToFile(String filename){
		return writeToFile(filename, SGlobal.fileEncoding);
	}
	/**
	 * Always pretty-prints; any exception, including a file that cannot be opened, is logged and
	 * returns false.
	 */
	public boolean writeToFile(String filename, String encoding){
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(encoding);
			XMLWriter writer = new XMLWriter(new FileOutputStream(new File(filename)), format);

			writer.write(document);
			writer.close();
			return true;
		} catch (Exception ex) {
			log.error(ex.toString(), ex);
			return false;
		}
	}

	/**
	 * Depth-first and pre-order: adds each child element's string form and a newline, then its own
	 * subtree. A non-element child, text included, is logged as a warning and skipped.
	 */
	public String treeWalk(Element element) {
        String s = "";
		for (int i = 0, size = element.nodeCount(); i < size; i++) {
			Node node = element.node(i);
			if (node instanceof Element) {
				s += (node + "\n");
				s += treeWalk((Element) node);
			} else {
				log.warn("xml格式错误：instanceof Element 失败: " + node);
			}
		}
		return s;
	}

	/**
	 * Only the direct children of start are compared by name; the first match is returned, or null
	 * when none matches.
	 */
	public Element searchElement(Element start, String name) {
		for (int i = 0, size = start.nodeCount(); i < size; i++) {
			Node node = start.node(i);
			if (node instanceof Element) {
				if (node.getName().equals(name))
					return (Element)node;
				treeWalk((Element) node);
			} else {
				log.warn("xml格式错误：instanceof Element 失败: " + node);
			}
		}
		return null;
	}

	/** Visitor implementation logging element names and attribute names */
	public class MyVisitor extends VisitorSupport {

		/**
		 * Logs names at debug level only when SGlobal.debugLogEnable is set.
		 */
		public void visit(Element element) {
			if (SGlobal.debugLogEnable)
				log.debug(element.getName());
		}


		public void visit(Attribute attr) {
			if (SGlobal.debugLogEnable)
				log.debug(attr.getName());
		}
	}

	public void bar() {
		List list = document.selectNodes("");
		Node node = document.selectSingleNode("");
		String name = node.valueOf("");
	}

	public void findLinks() throws DocumentException {
		List list = document.selectNodes("");
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Attribute attribute = (Attribute) iter.next();
			attribute.getValue();
		}
	}

	/**
	 * Removes each child element and returns how many remain, or 0 for a null element.
	 */
	public int removeAllSubElements(Element e){
		if (e == null)
			return 0;
		for (Object o : e.elements()){
			Element sub = (Element)o;
			e.remove(sub);
		}
		return e.elements().size();
	}


	/**
	 * Appends one child per entry in list order; entries with equal keys each get their own
	 * element.
	 */
	public void putEntryListToElement(Element parent, List<StringEntry> list, String elementName, String keyAttrName, String valAttrName){
		assert(parent != null);
		assert(list != null);

		for (StringEntry entry : list){
			Element e = parent.addElement(elementName);
			e.addAttribute(keyAttrName, entry.getKey());
			e.addAttribute(valAttrName, entry.getVal());
		}
	}

	/**
	 * 根据elementNamePattern,如果是\{null, ""\}表示不匹配,parent下全部元素都读入
	 */
	public List<StringEntry> getEntryListFromElements(Element parent,
			String elementNamePattern, String keyAttrName, String valAttrName) {

		// Scans only direct children and skips an element lacking either attribute; equal keys are
		// all kept, so two matching elements with key a and values 1 and 2 give two entries in
		// document order.
		List<StringEntry> m = new ArrayList<StringEntry>();
		boolean matchAlways = elementNamePattern == null
				|| elementNamePattern.length() == 0;

		for (Object o : parent.elements()) {
			Element e = (Element) o;

			if (!matchAlways) {
				String elementName = e.getName();
				if (!elementName.equals(elementNamePattern))
					continue;
			}
			String key = e.attributeValue(keyAttrName);
			String val = e.attributeValue(valAttrName);
			if (key == null || val == null)
				continue;

			m.add(new StringEntry(key, val));
		}
		return m;
	}


	/**
	 * 先删除parent下同名且键已在m中的元素，再把m的全部条目写入
	 */
	public void putMapToElement(Element parent,
			LinkedHashMap<String, StringEntry> m, String elementName,
			String keyAttrName, String valAttrName) {
		assert (parent != null);
		assert (m != null);
		// 区间删除
		List l = parent.elements();
		// Walks backward so removing an element cannot shift the indices still to be visited; only
		// elements named elementName whose key is in m are removed.
		for (int i = l.size() - 1; i >= 0; --i) {
			Element e = (Element) l.get(i);
			if (elementName.equals(e.getName())
					&& m.containsKey(e.attributeValue(keyAttrName))) {
				parent.remove(e);
			}
		}
		// All of m is then appended at the end in map order: with children x and y and m holding
		// only x, the result is y then the new x. Keys and values must be non-null because
		// toString is called on them.
		for (StringEntry entry : m.values()) {
			Element e = parent.addElement(elementName);
			e.addAttribute(keyAttrName, entry.getKey().toString());
			e.addAttribute(valAttrName, entry.getVal().toString());
		}
	}

	/**
	 * 根据LinkedHashMap<?,?> m组装成一个xml串
	 */
	public static String createXmlStringOnMap(LinkedHashMap<String, StringEntry> m,
			String elementName, String keyAttrName, String valAttrName) {
		WfDom dom = new WfDom();
		if (!dom.createNewDocument())
			return "error: dom.createNewDocument failed.";
		// The root is named from elementName, so "item" gives root Map_4_item with item children.
		Element root = dom.document.addElement("Map_4_" + elementName);
		dom.putMapToElement(root, m, elementName, keyAttrName, valAttrName);
		return dom.asXML(true);
	}

	/**
	 * 根据elementNamePattern,如果是\{null, ""\}表示不匹配,parent下全部元素都读入
	 */
	public LinkedHashMap<String, StringEntry> getMapFromElements(Element parent,
			String elementNamePattern, String keyAttrName, String valAttrName) {

		// Filters like getEntryListFromElements but keys the result: a later element with an
		// existing key replaces the value while the key keeps its first position, so a=1, b=2, a=3
		// give a=3, b=2.
		LinkedHashMap<String, StringEntry> m = new LinkedHashMap<String, StringEntry>();
		boolean matchAlways = elementNamePattern == null
				|| elementNamePattern.length() == 0;

		for (Object o : parent.elements()) {
			Element e = (Element) o;

			if (!matchAlways) {
				String elementName = e.getName();
				if (!elementName.equals(elementNamePattern))
					continue;
			}
			String key = e.attributeValue(keyAttrName);
			String val = e.attributeValue(valAttrName);
			if (key == null || val == null)
				continue;

			m.put(key, new StringEntry(key, val));
		}

		return m;
	}

	/**
	 * 组装map,如果失败,返回map.isEmpty==true. 设置errInfo:描写错误,但errInfO中可能无错误信息
	 */
	public static LinkedHashMap<String, StringEntry> getMapFromElements(String xmlString,
			String elementNamePattern, String keyAttrName, String valAttrName,
			StringBuffer errInfo) {
		WfDom dom = new WfDom();
		// With a null errInfo the messages go to a local buffer the caller never sees.
		if (errInfo == null)
			errInfo = new StringBuffer();
		if (!dom.createNewDocument()) {
			errInfo.append("dom.createNewDocument failed.");
			return new LinkedHashMap<String, StringEntry>();
		}
		// If parsing fails the fresh empty document remains, so getRootElement gives null and the
		// next branch returns an empty map.
		dom.readFromString(xmlString);
		Element root = dom.document.getRootElement();
		if (root == null) {
			errInfo.append("root is null.");
			return new LinkedHashMap<String, StringEntry>();
		}
		return dom.getMapFromElements(root, elementNamePattern, keyAttrName,
				valAttrName);
	}

}
