/*
 * Copies each loaded contribution's descriptor values into a separate metadata object, one per
 * contribution, with no files read.
 */
package com.allavan.runtime.metadata.impl.parser;

import java.util.List;

import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IMetaData;
import com.allavan.runtime.resource.ContributionMetaData;

/**
 * The loaded contributions as IContributionMetaData.
 */
class ContributionParser extends AbstractMetaDataParser {

	ContributionParser() {
		super(IContributionMetaData.class);
	}

	@Override
	void parse(ContributionMetaData contribution, List<IMetaData> result) {
		// The imported ContributionMetaData already takes the simple name, so this class of the
		// same name must be written in full.
		com.allavan.ext.runtime.metadata.ContributionMetaData metaData = new com.allavan.ext.runtime.metadata.ContributionMetaData();
		metaData.setName(contribution.getName());
		metaData.setLocation(contribution.getContributionLocation());
		metaData.setWebContext(contribution.getWebCtxPath());
		metaData.setVersion(contribution.getVersion());
		metaData.setRequiredContributionNames(contribution.getRequired());
		metaData.setDisplayName(contribution.getLabel());
		result.add(metaData);
	}
}
