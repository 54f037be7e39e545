/*
 * Defines the schema in each .xsd file of a contribution through an SDO helper context and turns
 * every resulting type except the document root into metadata. Types already converted within the
 * contribution are kept in a map, so a type met again, whether in another file or as the type of a
 * property, yields the same object.
 */
package com.allavan.runtime.metadata.impl.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tuscany.sdo.api.SDOUtil;

import com.allavan.ext.runtime.metadata.SDOPropertyMetaData;
import com.allavan.ext.runtime.metadata.SDOTypeMetaData;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.runtime.metadata.IMetaData;
import com.allavan.runtime.metadata.ISDOPropertyMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

/**
 * The SDO types that the .xsd files of a contribution define (the schema's document root left
 * out), each file read by the SDO runtime.
 */
class SDOTypeParser extends AbstractMetaDataParser {

	SDOTypeParser() {
		super(ISDOTypeMetaData.class);
	}

	@Override
	void parse(ContributionMetaData contribution, List<IMetaData> result) {
		// A new context for each contribution keeps one contribution's defined types apart from
		// another's.
		HelperContext context = SDOUtil.createHelperContext();
		// Shared by all files of the contribution, so a type defined or referenced twice maps to
		// one metadata object.
		Map<Type, SDOTypeMetaData> done = new HashMap<Type, SDOTypeMetaData>();
		for (File file : ResourceHelper.listFiles(contribution.getContributionDirectory(), ".xsd")) {
			List<?> types;
			try {
				InputStream in = new FileInputStream(file);
				try {
					types = context.getXSDHelper().define(in, file.toURI().toString());
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// A missing or unparsable schema stops the contribution and reports the file's
				// path.
				throw new EOSRuntimeException("17002016", new Object[] { file.getPath() }, e);
			}
			for (Object type : types) {
				// Property types are reached through toMetaData but enter the result only when
				// define itself returned them.
				if (!SDOUtil.isDocumentRoot((Type) type)) {
					result.add(toMetaData((Type) type, done));
				}
			}
		}
	}

	/**
	 * Recursively converts a type and the types of its properties, reusing any metadata already in
	 * done.
	 */
	private static SDOTypeMetaData toMetaData(Type type, Map<Type, SDOTypeMetaData> done) {
		SDOTypeMetaData metaData = done.get(type);
		if (metaData == null) {
			metaData = new SDOTypeMetaData(type.getURI(), type.getName(), type.isOpen());
			// The entry is stored before the properties are walked, so a type whose property
			// refers back to it, e.g. Node with a property of type Node, finds itself in done
			// instead of recursing without end.
			done.put(type, metaData);
			List<?> properties = type.getProperties();
			ISDOPropertyMetaData[] propertyMetaDatas = new ISDOPropertyMetaData[properties.size()];
			for (int i = 0; i < propertyMetaDatas.length; i++) {
				Property property = (Property) properties.get(i);
				// Each property keeps a link to its owning type's metadata as well as to the
				// metadata of its own type.
				propertyMetaDatas[i] = new SDOPropertyMetaData(property.getName(), toMetaData(property.getType(), done),
						property.isMany(), metaData);
			}
			metaData.setPropertyMetaDatas(propertyMetaDatas);
		}
		return metaData;
	}
}
