/*
 * Maps a resource type to a new parser instance on each call.
 */
package com.allavan.runtime.metadata.impl.parser;

import com.allavan.ext.runtime.metadata.IMetaDataParser;

/**
 * Hands out the parser of each kind of metadata.
 */
public class MetaDataParserHelper {

	public static IMetaDataParser getMetaDataParser(IMetaDataParser.ResourceType type) {
		switch (type) {
		case biz:
			return new BizParser();
		case contribution:
			return new ContributionParser();
		case pageflow:
			return new PageFlowParser();
		case sdo:
			return new SDOTypeParser();
		// Any other type falls through to the service parser; a null type throws
		// NullPointerException at the switch.
		default:
			return new ServiceParser();
		}
	}
}
