package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IMetaData;

/**
 * Reads one kind of metadata of the application's loaded contributions. The arrays returned have
 * the component type of that kind (IBizMetaData[], IContributionMetaData[] ...).
 */
public interface IMetaDataParser {

	public static enum ResourceType {
		biz, contribution, pageflow, sdo, service
	}

	/**
	 * @return the metadata of every loaded contribution.
	 */
	public IMetaData[] parse();

	/**
	 * @return the metadata of the loaded contribution in that directory.
	 */
	public IMetaData[] parseContribution(String contributionLocation);
}
