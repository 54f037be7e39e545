package com.allavan.system.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.allavan.system.utility.exception.XmlUtilException;

/**
 * DOM parsing, XPath lookup and saving.
 */
public class XmlUtil {

	/**
	 * The parsed document, or null when the file cannot be read or parsed.
	 */
	public static Document parseFile(String path) {
		try {
			return parseFileThrowsException(new File(path));
		} catch (Exception e) {
			return null;
		}
	}

	public static Document parseFileThrowsException(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * The nodes the XPath selects relative to the node, or null when the XPath is invalid.
	 */
	public static NodeList findNodes(Node node, String xpath) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
	}

	public static Node findNode(Node node, String xpath) {
		try {
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			return null;
		}
	}

	/**
	 * The text of the node the XPath selects relative to the node, or null when there is none.
	 */
	public static String getNodeValue(Node node, String xpath) {
		Node found = findNode(node, xpath);
		return found == null ? null : found.getTextContent();
	}

	/**
	 * The attribute's value, or null when the node has no such attribute.
	 */
	public static String getAttributeValue(Node node, String attrName) {
		if (!(node instanceof Element) || !((Element) node).hasAttribute(attrName)) {
			return null;
		}
		return ((Element) node).getAttribute(attrName);
	}

	public static void saveToFile(Document doc, String path) throws XmlUtilException, IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			throw new XmlUtilException("Cannot save XML to " + path, e);
		} finally {
			out.close();
		}
	}
}
