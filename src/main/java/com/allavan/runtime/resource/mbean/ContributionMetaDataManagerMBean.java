package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.ext.runtime.resource.model.IModel;
import com.allavan.ext.runtime.resource.model.IModelResource;

import java.util.Map;

/**
 * 契约元数据信息管理工具接口。
 * 
 */
public interface ContributionMetaDataManagerMBean {

    /**
     * 获取指定模型对应的资源的元数据信息。
     * @param model 模型。
     * @return 模型对应的资源的元数据信息。
     */
	public ContributionMetaData getContributionMetaByModel(IModel model);

    /**
     * 获取指定模型对应的契约的元数据信息。
     * @param modelURI 模型名。
     * @return 契约元数据信息。
     */
    public ContributionMetaData[] getContributionMetaByModel(String modelURI);

    /**
     * 获取指定模型对应的资源的元数据信息。
     * @param resource 模型资源对象。
     * @return 资源的元数据信息。
     */
    public ContributionMetaData getContributionMetaByResource(IModelResource resource);

    /**
     * 获取指定路径对应的契约的元数据信息。
     * @param location 路径。
     * @return 契约元数据信息。
     */
    public ContributionMetaData getContributionMetaByLocation(String location);
	
    /**
     * 获取指定构件名对应的契约的元数据信息。
     * @param contrName 构件名称。
     * @return 契约元数据信息。
     */
	public ContributionMetaData getContributionMeta(String contrName);

    /**
     * 获取已引入的其它契约。注：一般是契约模型引入的其它契约。
     * @param contrName  契约名称。
     * @return 引入的其它契约元数据信息。
     */
	public ContributionMetaData[] getContributionImported(String contrName);

    /**
     * 获取使用了指定契约的其它契约。
     * @param contrName 契约名称。
     * @return 使用了指定契约的其它契约元数据信息。
     */
	public ContributionMetaData[] getContributionExportTo(String contrName);
    
	/**
	 * 获取构件元数据信息。
	 * @return 构件元数据信息。
	 */
	public Map<String,ContributionMetaData> getContributionMetaDatas();

    /**
     * 获取已载入的契约元数据。
     * @return 契约数组。
     */
    public ContributionMetaData[] getLoadedContributions();

    /**
     * 获取已载入的契约名称。
     * @return 契约名称列表。
     */
    public String[] getLoadedContributionNames();
}
