package com.allavan.runtime.metadata.impl.parser;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.allavan.ext.runtime.metadata.IMetaDataParser;
import com.allavan.ext.runtime.metadata.TypeMetaData;
import com.allavan.ext.runtime.resource.ContributionMetaDataManager;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.runtime.metadata.IMetaData;
import com.allavan.runtime.metadata.ITypeMetaData;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.exception.EOSRuntimeException;

/**
 * Reads metadata from the loaded contributions, one contribution at a time, into an array of the
 * parser's metadata type.
 */
abstract class AbstractMetaDataParser implements IMetaDataParser {

	private final Class<? extends IMetaData> type;

	AbstractMetaDataParser(Class<? extends IMetaData> type) {
		this.type = type;
	}

	public IMetaData[] parse() {
		List<IMetaData> result = new ArrayList<IMetaData>();
		for (ContributionMetaData contribution : ContributionMetaDataManager.getLoadedContributions()) {
			parse(contribution, result);
		}
		return toArray(result);
	}

	public IMetaData[] parseContribution(String contributionLocation) {
		List<IMetaData> result = new ArrayList<IMetaData>();
		parse(ResourceHelper.getLoadedContribution(contributionLocation), result);
		return toArray(result);
	}

	/**
	 * Adds the metadata of the contribution to the result.
	 */
	abstract void parse(ContributionMetaData contribution, List<IMetaData> result) throws EOSRuntimeException;

	private IMetaData[] toArray(List<IMetaData> result) {
		return result.toArray((IMetaData[]) Array.newInstance(type, result.size()));
	}

	/**
	 * @return the root element of a model file, read with its namespaces.
	 */
	static Element read(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new EOSRuntimeException("17002016", new Object[] { file.getPath() }, e);
		}
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * @return the types that elements of a .bizx or .flowx file give with their javaType or entity
	 *         attribute and array="true"; their names go to names.
	 */
	static ITypeMetaData[] types(List<Element> elements, List<String> names) {
		ITypeMetaData[] types = new ITypeMetaData[elements.size()];
		for (int i = 0; i < types.length; i++) {
			Element element = elements.get(i);
			String javaType = element.getAttribute("javaType");
			types[i] = new TypeMetaData(javaType.length() > 0 ? javaType : null, element.getAttribute("entity"),
					"true".equals(element.getAttribute("array")));
			names.add(element.getAttribute("name"));
		}
		return types;
	}
}
