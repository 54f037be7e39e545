package com.allavan.runtime.resource.impl;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionEvent;

/**
 * The event handed to the contribution listeners: the contribution and its own configuration
 * (null when it has none).
 */
public class ContributionEvent implements IContributionEvent {

	private ContributionMetaData contributionMetaData;

	private Configuration contributionConfiguration;

	public ContributionEvent(ContributionMetaData contributionMetaData, Configuration contributionConfiguration) {
		this.contributionMetaData = contributionMetaData;
		this.contributionConfiguration = contributionConfiguration;
	}

	public ContributionMetaData getContributionMetaData() {
		return contributionMetaData;
	}

	public Configuration getContributionConfiguration() {
		return contributionConfiguration;
	}
}
