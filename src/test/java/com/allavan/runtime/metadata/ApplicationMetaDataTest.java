package com.allavan.runtime.metadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;

import com.allavan.ext.runtime.metadata.ApplicationMetaData;
import com.allavan.ext.runtime.metadata.ContributionMetaData;
import com.allavan.runtime.SampleRuntime;
import com.allavan.runtime.metadata.ITypeMetaData.TypeMode;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManagerMBean;
import com.allavan.system.exception.EOSRuntimeException;

/**
 * The metadata of the sample's contributions, asked of its ApplicationMetaDataManager MBean.
 */
public class ApplicationMetaDataTest {

	@Rule
	public SampleRuntime sample = new SampleRuntime();

	@Test
	public void metadataOfTheSampleContributions() throws Exception {
		ApplicationMetaDataManagerMBean manager = sample.mbean(ApplicationMetaDataManagerMBean.MBEAN_NAME,
				ApplicationMetaDataManagerMBean.class);
		IContributionMetaData[] contributions = manager.getContributionMetaDatas();
		assertEquals(2, contributions.length);
		IContributionMetaData order = contributions[1];
		assertEquals("Order", order.getDisplayName());
		assertArrayEquals(new String[] { "com.example.common" }, order.getRequiredContributionNames());

		ApplicationMetaData application = new ApplicationMetaData();
		application.setSDOTypeMetaDatas(manager.getSDOTypeMetaDatas());
		assertArrayEquals(new String[] { "com.example.common" }, application.getSDOURIs());
		assertEquals(2, application.getSDOTypeNames().length);
		ISDOTypeMetaData type = application.getSDOTypeMetaData("com.example.common.Order");
		assertEquals("com.example.common.Customer", type.getPropertyMetaData("customer").getTypeMetaData().getName());
		assertTrue(type.getPropertyMetaData("item").isMany());

		IBizMetaData biz = manager.getBizMetaDatas(order)[0];
		assertEquals("com.example.order.addOrder", biz.getName());
		assertArrayEquals(new String[] { "order", "notify" }, biz.getParameterNames());
		assertEquals("com.example.common.Order", biz.getParameterTypes()[0].getEntityName());
		assertEquals("java.lang.String", biz.getReturnTypes()[0].getJavaClassName());

		IPageFlowMetaData flow = manager.getPageFlowMetaDatas(order)[0];
		assertArrayEquals(new String[] { "submit", "search" }, flow.getActionNames());
		assertTrue(flow.getActionMetaData("search").getParameterMetaDatas()[0].isArray());

		IOperationMetaData operation = manager.getServiceMetaDatas(order)[0].getOperationMetaData("findOrder");
		assertEquals("java.lang.String", operation.getParameterTypes()[0].getJavaClassName());
		assertEquals(TypeMode.sdo, operation.getReturnTypes()[0].getMode());
		assertEquals("com.example.common.Order", operation.getReturnTypes()[0].getEntityName());

		ContributionMetaData unknown = new ContributionMetaData();
		unknown.setLocation(sample.contribution("com.example.none").getPath());
		try {
			manager.getBizMetaDatas(unknown);
			fail();
		} catch (EOSRuntimeException e) {
			assertTrue(e.getMessage().startsWith("[17002014]"));
		}
	}
}
