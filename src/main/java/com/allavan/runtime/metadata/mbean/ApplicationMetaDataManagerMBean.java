package com.allavan.runtime.metadata.mbean;

import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;

/**
 * 提供查询获取所有的契约信息以及各个契约下的业务实体信息、服务信息、页面流信息、构件信息的管理接口。
 * 
 * 
 */
public interface ApplicationMetaDataManagerMBean {
	/**
	 * Constant equal to the interface's simple name. In ApplicationMetaDataManager, methods taking
	 * IContributionMetaData accept null, or a null location, and then fall back to the
	 * contribution of the current request.
	 */
	String MBEAN_NAME = "ApplicationMetaDataManagerMBean"; 

    /**
     * 返回系统定义的所有构件元数据信息。
     * @return 构件元数据信息。
     */
    public IContributionMetaData[] getContributionMetaDatas();
        

    /**
     * 返回系统定义的所有结构定义元数据信息。
     * @return 结构定义元数据信息。
     */
    public ISDOTypeMetaData[] getSDOTypeMetaDatas();

    /**
     * 返回指定契约下的所有的业务实体元数据。
     * @param metaData 构件元数据信息。
     * @return 业务实体元数据信息。
     */
    public IBizMetaData[] getBizMetaDatas(IContributionMetaData metaData);
        

    /**
     * 返回指定契约下的所有的页面流元数据信息。
     * @param metaData 构件元数据信息。
     * @return 页面流元数据信息。
     */
    public IPageFlowMetaData[] getPageFlowMetaDatas(IContributionMetaData metaData);
        

    /**
     * 返回指定构件下的所有的服务信息。
     * @param metaData 构件元数据信息。
     * @return 服务信息。
     */
    public IServiceMetaData[] getServiceMetaDatas(IContributionMetaData metaData); 
    
}
