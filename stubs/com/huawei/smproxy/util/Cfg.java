/*
 * Stand-in for the config reader of an SMGP 3.0 gateway client library, which no registry
 * serves. Written from the caller SMGPSMProxyDemo: it reads an XML file, and getArgs(section)
 * returns the child elements of the first element named section as key/value Args, e.g.
 * <config><SMGPConnect><host>127.0.0.1</host>...</SMGPConnect></config>.
 */
package com.huawei.smproxy.util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Cfg {

	private final Document doc;

	/**
	 * Parses the file; a missing or malformed file throws.
	 */
	public Cfg(String xmlPath) throws IOException, SAXException, ParserConfigurationException {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath));
	}

	/**
	 * The child elements of the first element named section, name to trimmed text. A section
	 * that is not in the file throws IllegalArgumentException.
	 */
	public Args getArgs(String section) {
		NodeList found = doc.getElementsByTagName(section);
		if (found.getLength() == 0) {
			throw new IllegalArgumentException("section <" + section + "> not found");
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		NodeList children = found.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				m.put(((Element) n).getTagName(), n.getTextContent().trim());
			}
		}
		return new Args(m);
	}
}
