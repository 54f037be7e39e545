package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.ext.runtime.resource.model.IModel;
import com.allavan.ext.runtime.resource.model.IModelResource;

import java.util.Map;

/**
 * 提供查询获取所有的契约信息的管理接口。
 * 
 */
public class ContributionMetaDataManager implements
		ContributionMetaDataManagerMBean {

	/**
	 * 获取使用了指定契约的其它契约。
	 * @param contrName 契约名称。
	 * @return 使用了指定契约的其它契约元数据信息。
	 */
	@Override
	public ContributionMetaData[] getContributionExportTo(String contrName) {
		// Every method delegates to the static method of the same name in
		// com.allavan.ext.runtime.resource.ContributionMetaDataManager. The qualified name is
		// required because its simple name matches this class.
		return com.allavan.ext.runtime.resource.ContributionMetaDataManager
				.getContributionExportTo(contrName);
	}

	/**
	 * 获取已引入的其它契约。注：一般是契约模型引入的其它契约。
	 * @param contrName 契约名称。
	 * @return 引入的其它契约元数据信息。
	 */
	@Override
	public ContributionMetaData[] getContributionImported(String contrName) {
        return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getContributionImported(contrName);
	}

    /**
     * 获取指定路径对应的契约的元数据。
     * @param location 路径。
     * @return 契约元数据信息。
     */
    public ContributionMetaData getContributionMetaByLocation(String location) {
        // This has no @Override, but it still implements the interface method of the same
        // signature.
        return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaByLocation(location);
    }

    /**
     * 获取指定构件名对应的契约的元数据信息。
     * @param contrName 构件名称。
     * @return 契约元数据信息。
     */
    @Override
    public ContributionMetaData getContributionMeta(String contrName) {
        return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getContributionMeta(contrName);
    }

    /**
     * 获取指定模型对应的资源的元数据信息。
     * @param model 模型。
     * @return 资源对应的元数据信息。
     */
    @Override
	public ContributionMetaData getContributionMetaByModel(IModel model) {
        // The IModel overload returns a single contribution; the String modelURI overload returns
        // an array.
        return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaByModel(model);
    }

    /**
     * 获取指定模型对应的契约的元数据。
     * @param modelURI 模型名。
     * @return 契约元数据信息。
     */
    @Override
    public ContributionMetaData[] getContributionMetaByModel(String modelURI) {
        return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaByModel(modelURI);
    }

    /**
     * 获取指定模型对应的资源的元数据。
     * @param resource 模型。
     * @return 资源的元数据信息。
     */
    @Override
    public ContributionMetaData getContributionMetaByResource(IModelResource resource) {
        return com.allavan.ext.runtime.resource.ContributionMetaDataManager
                .getContributionMetaByResource(resource);
    }

    /**
     * 获取构件元数据信息。
     * @return 构件元数据信息。
     */
    @Override
    public Map<String, ContributionMetaData> getContributionMetaDatas() {
		return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaDatas();
	}

    /**
     * 获取已载入的契约元数据。
     * @return 契约数组。
     */
    @Override
    public ContributionMetaData[] getLoadedContributions() {
        return com.allavan.ext.runtime.resource.ContributionMetaDataManager.getLoadedContributions();
    }

    /**
     * 获取已载入的契约名称。
     * @return 契约名称列表。
     */
    @Override
    public String[] getLoadedContributionNames() {
        ContributionMetaData[] metaDatas = getLoadedContributions();
        // Expects a non-null array with no null elements; either case throws NullPointerException.
        // Names keep the same order and count, and a null name is copied as null.
        String[] names = new String[metaDatas.length];
        for (int i=0; i<metaDatas.length; i++){
            names[i] = metaDatas[i].getName();
        }
        return names;
    }
}
