/*
 * Describes one contribution of an application: where it lies, its web context, version, display
 * name, the contributions it requires, and its biz, page-flow and service metadata. Each of the
 * three metadata setters stores the array and sets this contribution on every element.
 * ApplicationMetaData.setContributionMetaDatas sets the application here in the same way. Name
 * lookups scan the arrays in order through NamedMetaData.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;

/**
 * A contribution of an application, from its descriptor, with its biz, page-flow and service
 * metadata once read.
 */
public class ContributionMetaData extends NamedMetaData implements IContributionMetaData {

	private static final long serialVersionUID = 1L;

	private String location;

	private String webContext;

	private String version;

	/**
	 * Empty until set, so a contribution with no requirements yields an empty array rather than
	 * null.
	 */
	private String[] requiredContributionNames = new String[0];

	private String displayName;

	private IBizMetaData[] bizMetaDatas = new IBizMetaData[0];

	private IPageFlowMetaData[] pageFlowMetaDatas = new IPageFlowMetaData[0];

	private IServiceMetaData[] serviceMetaDatas = new IServiceMetaData[0];

	/**
	 * Set by ApplicationMetaData.setContributionMetaDatas; null until that call.
	 */
	private IApplicationMetaData applicationMetaData;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String[] getRequiredContributionNames() {
		return requiredContributionNames;
	}

	public void setRequiredContributionNames(String[] requiredContributionNames) {
		this.requiredContributionNames = requiredContributionNames;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public IBizMetaData[] getBizMetaDatas() {
		return bizMetaDatas;
	}

	/**
	 * Keeps the biz metadata and links each to this contribution; so do the other setters.
	 */
	public void setBizMetaDatas(IBizMetaData[] bizMetaDatas) {
		this.bizMetaDatas = bizMetaDatas;
		// Each element must be a BizMetaData, or the cast throws. The link is written on the
		// element objects themselves, so an element placed into two contributions keeps only the
		// last one.
		for (IBizMetaData biz : bizMetaDatas) {
			((BizMetaData) biz).setContributionMetaData(this);
		}
	}

	public String[] getBizNames() {
		return names(bizMetaDatas);
	}

	public IBizMetaData getBizMetaData(String bizName) {
		return find(bizMetaDatas, bizName);
	}

	public IPageFlowMetaData[] getPageFlowMetaDatas() {
		return pageFlowMetaDatas;
	}

	public void setPageFlowMetaDatas(IPageFlowMetaData[] pageFlowMetaDatas) {
		this.pageFlowMetaDatas = pageFlowMetaDatas;
		// As with biz, each element must be a PageFlowMetaData for the cast to succeed.
		for (IPageFlowMetaData pageFlow : pageFlowMetaDatas) {
			((PageFlowMetaData) pageFlow).setContributionMetaData(this);
		}
	}

	public String[] getPageFlowNames() {
		return names(pageFlowMetaDatas);
	}

	public IPageFlowMetaData getPageFlowMetaData(String pageflowName) {
		return find(pageFlowMetaDatas, pageflowName);
	}

	public IServiceMetaData[] getServiceMetaDatas() {
		return serviceMetaDatas;
	}

	public void setServiceMetaDatas(IServiceMetaData[] serviceMetaDatas) {
		this.serviceMetaDatas = serviceMetaDatas;
		// Each element must be a ServiceMetaData; getServiceNames then returns the names in this
		// array's order.
		for (IServiceMetaData service : serviceMetaDatas) {
			((ServiceMetaData) service).setContributionMetaData(this);
		}
	}

	public String[] getServiceNames() {
		return names(serviceMetaDatas);
	}

	public IServiceMetaData getServiceMetaData(String serviceName) {
		return find(serviceMetaDatas, serviceName);
	}

	public IApplicationMetaData getApplicationMetaData() {
		return applicationMetaData;
	}

	public void setApplicationMetaData(IApplicationMetaData applicationMetaData) {
		this.applicationMetaData = applicationMetaData;
	}
}
