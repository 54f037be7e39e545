/*
 * Exposes application metadata queries as a management bean. Per-contribution queries return
 * business entities, page flows and services, and system-wide queries return contributions and SDO
 * types. Each query takes the parser for one resource type from MetaDataParserHelper and casts the
 * array it returns. Per-contribution queries resolve a location first: from the argument if it has
 * one, otherwise from the contribution of the current request, found by reflection.
 */
package com.allavan.runtime.metadata.mbean;

import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.utility.ClassUtil;
import com.allavan.ext.runtime.metadata.IMetaDataParser;
import com.allavan.runtime.metadata.impl.parser.MetaDataParserHelper;

/**
 * 提供查询获取所有的契约信息以及各个契约下的业务实体信息、服务信息、页面流信息、构件信息的管理接口。
 * 
 * 
 */
public class ApplicationMetaDataManager implements
		ApplicationMetaDataManagerMBean {

	/**
	 * Resolved by name in getCurrentContributionMetaData and never referenced as a type, so
	 * renaming that class means editing this string.
	 */
	private String className = "com.allavan.data.datacontext.DataContextManager";

	/**
	 * 返回当前正在执行请求的工程的ContributionMetaData元数据信息。
	 * 
	 * @return 工程元数据信息。
	 */
	private ContributionMetaData getCurrentContributionMetaData() {

		// 反射方式获取当前请求工程。
		Class<?> dataContextManagerClass = null;
		try {
			// Tries the loader that defined this class first.
			dataContextManagerClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			try {
				// Falls back to the thread context class loader, which may see classes the
				// defining loader cannot.
				dataContextManagerClass = Thread.currentThread()
						.getContextClassLoader().loadClass(className);
			} catch (ClassNotFoundException e1) {
				// The cause attached here is the first lookup's exception, not the fallback's.
				throw new EOSRuntimeException("17002011",
						new String[]{className}, e);
			}
		}

		try {
			// Calls "current" on the loaded class to get the active manager, then asks that
			// manager for its contribution; any reflective or cast failure becomes code 17002012.
			Object currentDataContextManager = ClassUtil.invokeMethod(
					dataContextManagerClass, "current", new Object[0]);

			return (ContributionMetaData) ClassUtil.invokeMethod(
					currentDataContextManager, "getContributionMetaData", new Object[0]);
		} catch (Exception ex) {
			throw new EOSRuntimeException("17002012", ex);
		}

	}

	/**
	 * 根据契约元数据信息获取其所在location。
	 * 
	 * @param metaData
	 *            契约信息。
	 * @return 契约所在的location。
	 */
	private String getContributionLocation(IContributionMetaData metaData) {
		// 如果传进来为空或者其location为空,则从当前上下文环境中获取
		if (metaData != null && metaData.getLocation() != null) {
			// Used only when both the argument and its location are non-null.
			return metaData.getLocation();

		} else {
			ContributionMetaData contribution = getCurrentContributionMetaData();
			// A request with no associated contribution cannot supply a location, so the query
			// fails rather than parsing a null path.
			if (contribution == null) {
				throw new EOSRuntimeException("17002010");
			}
			return contribution.getContributionLocation();
		}

	}

	/**
	 * 返回指定契约下的所有的业务实体元数据。
	 * 
	 * @return 业务实体元数据信息。
	 */
	@Override
	public IBizMetaData[] getBizMetaDatas(IContributionMetaData metaData) {
		// A null argument inside a request for contribution X parses X's business entities.
		return (IBizMetaData[]) MetaDataParserHelper.getMetaDataParser(
				IMetaDataParser.ResourceType.biz).parseContribution(
				getContributionLocation(metaData));
	}

	/**
	 * 返回系统定义的所有构件元数据信息。
	 * 
	 * @return 构件元数据信息。
	 */
	@Override
	public IContributionMetaData[] getContributionMetaDatas() {
		// Takes no location: parse() covers every contribution the system defines.
		return (IContributionMetaData[]) MetaDataParserHelper.getMetaDataParser(
				IMetaDataParser.ResourceType.contribution).parse();
	}

	/**
	 * 返回指定契约下的所有的页面流元数据信息。
	 * 
	 * @param metaData
	 *            构件元数据信息。
	 * @return 页面流元数据信息。
	 */
	@Override
	public IPageFlowMetaData[] getPageFlowMetaDatas(
			IContributionMetaData metaData) {
		return (IPageFlowMetaData[]) MetaDataParserHelper.getMetaDataParser(
				IMetaDataParser.ResourceType.pageflow).parseContribution(
				getContributionLocation(metaData));
	}

	/**
	 * 返回系统定义的所有结构定义元数据信息。
	 * 
	 * @return 结构定义元数据信息。
	 */
	@Override
	public ISDOTypeMetaData[] getSDOTypeMetaDatas() {
		return (ISDOTypeMetaData[]) MetaDataParserHelper.getMetaDataParser(
				IMetaDataParser.ResourceType.sdo).parse();
	}

	/**
	 * 返回指定构件下的所有的服务信息。
	 * 
	 * @param metaData
	 *            构件元数据信息。
	 * @return 服务信息。
	 */
	@Override
	public IServiceMetaData[] getServiceMetaDatas(IContributionMetaData metaData) {
		return (IServiceMetaData[]) MetaDataParserHelper.getMetaDataParser(
				IMetaDataParser.ResourceType.service).parseContribution(
				getContributionLocation(metaData));
	}

}
