/*
 * Carries out management calls that load, unload and refresh contributions. It does this by
 * passing them to static methods of ResourceLoadManager. Single-contribution calls first turn the
 * name into a full path with ResourceHelper.getFullPath.
 */
package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.runtime.resource.impl.ResourceLoadManager;

import java.util.List;

/**
 * 提供加载契约相关的管理接口。
 * 
 * 
 */
public class ResourceLoad implements ResourceLoadMBean {

	/**
	 * 加载契约。
	 * 
	 * @param contrName 契约名。
	 */
	public void loadContribution(String contrName) {
        ResourceLoadManager.loadContribution(ResourceHelper.getFullPath(contrName));
    }

	/**
	 * 批量添加资源(文件)信息。
	 * 
	 * @param addedResource
	 *            增加的资源路径。
	 * @param updatedResource
	 *            更新的资源路径。
	 * @param removedResource
	 *            被删除的资源路径。
	 */
	public void loadResources(List<String> addedResource,
			List<String> updatedResource, List<String> removedResource) {
        // The three lists go through unchanged; no path conversion is applied, unlike the
        // single-contribution calls.
        ResourceLoadManager.loadResources(addedResource, updatedResource,
                removedResource);
    }

	/**
	 * 卸载某个契约。
	 * 
	 * @param contrName
	 *            契约的唯一标识名。
	 */
	public void unloadContribution(String contrName) {
        ResourceLoadManager.unloadContribution(ResourceHelper.getFullPath(contrName));
    }

	/**
	 * 获取所有已加载契约。
	 * 
	 * @return 所有已加载契约的元数据信息。
	 */
	public ContributionMetaData[] getLoadedContributionList() {
		// The qualified name is needed because this package has its own
		// ContributionMetaDataManager, which the simple name would resolve to.
		return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getLoadedContributions();
	}

}
