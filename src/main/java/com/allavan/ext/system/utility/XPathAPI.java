/*
 * Forwards XPath selection from a context node to XmlUtil.findNodes and returns its node list
 * unchanged.
 */
package com.allavan.ext.system.utility;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.allavan.system.utility.XmlUtil;

/**
 * XPath selection without checked exceptions.
 */
public class XPathAPI {

	public static NodeList selectNodeList(Node contextNode, String xpath) {
		return XmlUtil.findNodes(contextNode, xpath);
	}
}
