package com.allavan.runtime.resource;

import com.allavan.infra.config.Configuration;

/**
 * 契约更改事件，用于契约载入、移除时传递消息用。
 * 
 */
public interface IContributionEvent {

	/**
	 * 获取当前发生更改的契约的元数据信息。
	 * 
	 * @return 当前更改的契约的元数据信息。
	 */
	public ContributionMetaData getContributionMetaData();

	/**
	 * 获取当前发生更改的契约的配置信息。
	 * 
	 * @return 当前发生更改的契约的配置信息
	 */
	public Configuration getContributionConfiguration();

}
