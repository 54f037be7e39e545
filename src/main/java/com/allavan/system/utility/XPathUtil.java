package com.allavan.system.utility;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

public final class XPathUtil {
	/**
	 * A single XPath instance is shared by every call; it is not thread-safe, so calls lock it.
	 */
	private static final XPath xpath = XPathFactory.newInstance().newXPath();
	
	private XPathUtil() {
		
	}
	
	/**
	 * Only checks that the expression compiles. Any exception, including one from a null
	 * expression, gives false.
	 */
	public static boolean isValid(String xPath) {
		try {
			synchronized (xpath) {
				xpath.compile(xPath);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
