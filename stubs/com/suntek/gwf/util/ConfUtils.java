/*
 * Stand-in for the host framework: reads the one settings file, conf/configs.xml or the file that
 * the system property surveiltask.conf names.
 */
package com.suntek.gwf.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ConfUtils {
	private static Document settings;

	private static synchronized Document settings() throws Exception {
		if (settings == null) {
			settings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(System.getProperty("surveiltask.conf", "conf/configs.xml")));
		}
		return settings;
	}

	/** The trimmed text of the element that the XPath names, or the default when there is none. */
	public static Object getElementText(String xpath, Object defaultValue) {
		try {
			Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, settings(), XPathConstants.NODE);
			return node == null ? defaultValue : node.getTextContent().trim();
		} catch (Exception e) {
			throw new IllegalStateException("settings: " + xpath, e);
		}
	}
}
