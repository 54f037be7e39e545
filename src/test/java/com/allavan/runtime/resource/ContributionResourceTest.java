/*
 * Exercises the sample's two contributions through the contribution MBeans: lookup by name,
 * location and model, unloading and reloading, refresh, and runtime stop and start. The
 * SampleRuntime rule provides a running runtime and the MBean proxies for each test. Listeners are
 * added to static registries and removed in finally, so they cannot see events from other tests.
 * The event lists check ordering: a dependent contribution is unloaded before the one it requires
 * and loaded after it.
 */
package com.allavan.runtime.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import com.allavan.ext.runtime.core.RuntimeManager;
import com.allavan.ext.runtime.resource.model.Model;
import com.allavan.ext.runtime.resource.model.ModelResource;
import com.allavan.runtime.SampleRuntime;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.impl.ResourceLoadManager;
import com.allavan.runtime.resource.mbean.ContributionMetaDataManagerMBean;
import com.allavan.runtime.resource.mbean.ResourceLoadMBean;
import com.allavan.runtime.resource.mbean.ResourceUpdateMBean;
import com.allavan.system.exception.EOSRuntimeException;

/**
 * The sample's two contributions (com.example.order requires com.example.common), seen and
 * changed by a JMX client.
 */
public class ContributionResourceTest {

	private static final String COMMON = "com.example.common";

	private static final String ORDER = "com.example.order";

	@Rule
	public SampleRuntime sample = new SampleRuntime();

	@Test
	public void lookUpLoadedContributions() throws Exception {
		ContributionMetaDataManagerMBean manager = sample.mbean("ContributionMetaDataManagerMBean",
				ContributionMetaDataManagerMBean.class);
		assertArrayEquals(new String[] { COMMON, ORDER }, manager.getLoadedContributionNames());
		// Imports and exports mirror each other: order imports common, and common exports to
		// order, while nothing imports order.
		assertEquals(COMMON, manager.getContributionImported(ORDER)[0].getName());
		assertEquals(ORDER, manager.getContributionExportTo(COMMON)[0].getName());
		assertEquals(0, manager.getContributionExportTo(ORDER).length);
		File biz = new File(sample.contribution(ORDER), "com/example/order/addOrder.bizx");
		// A file path inside a contribution resolves to that contribution.
		assertEquals(ORDER, manager.getContributionMetaByLocation(biz.getPath()).getName());
		assertEquals(ORDER, manager.getContributionMetaByModel(new Model("x", new ModelResource(biz.getPath()))).getName());
		assertEquals(COMMON, manager.getContributionMetaByModel(COMMON)[0].getName());
		assertEquals("/order", manager.getContributionMetaDatas().get(ORDER).getWebCtxPath());
		// An unknown name gives null here, whereas loading it below throws.
		assertNull(manager.getContributionMeta("com.example.none"));
	}

	@Test
	public void unloadLoadAndRefresh() throws Exception {
		ResourceLoadMBean load = sample.mbean("ResourceLoadMBean", ResourceLoadMBean.class);
		ResourceUpdateMBean update = sample.mbean("ResourceUpdateMBean", ResourceUpdateMBean.class);
		ContributionMetaDataManagerMBean manager = sample.mbean("ContributionMetaDataManagerMBean",
				ContributionMetaDataManagerMBean.class);
		// Unloading order leaves common loaded, because only order depends on common.
		load.unloadContribution(ORDER);
		assertArrayEquals(new String[] { COMMON }, manager.getLoadedContributionNames());
		load.loadContribution(ORDER);
		assertEquals(2, load.getLoadedContributionList().length);
		// Refreshing common and the application must leave both loaded and in the original order.
		update.refreshContribution(new String[] { COMMON });
		update.refreshApplication();
		assertArrayEquals(new String[] { COMMON, ORDER }, manager.getLoadedContributionNames());
		try {
			// Loading a name the sample does not contain must fail with code 17002013.
			load.loadContribution("com.example.none");
			fail();
		} catch (EOSRuntimeException e) {
			assertTrue(e.getMessage().startsWith("[17002013]"));
		}
	}

	@Test
	public void stopAfterRefreshUnloadsDependentBeforeRequired() throws Exception {
		final List<String> unloaded = new ArrayList<String>();
		IContributionListener listener = new IContributionListener() {
			public void load(IContributionEvent event) {
			}

			public void unLoad(IContributionEvent event) {
				unloaded.add(event.getContributionMetaData().getName());
			}

			public void loadFinished(IContributionEvent event) {
			}
		};
		// Refreshing first checks that a refresh does not change the order of unloading that
		// stop() uses.
		sample.mbean("ResourceUpdateMBean", ResourceUpdateMBean.class).refreshContribution(new String[] { COMMON });
		ResourceLoadManager.addContributionListener(listener);
		try {
			RuntimeManager.stop();
		} finally {
			ResourceLoadManager.removeContributionListener(listener);
		}
		// order, the dependent, must be unloaded before common, which it requires.
		assertEquals(Arrays.asList(ORDER, COMMON), unloaded);
	}

	@Test
	public void listenersAndTraceLogFollowStopAndStart() {
		final List<String> events = new ArrayList<String>();
		IContributionListener contributions = new IContributionListener() {
			public void load(IContributionEvent event) {
				events.add("load " + event.getContributionMetaData().getName());
			}

			public void unLoad(IContributionEvent event) {
				events.add("unLoad " + event.getContributionMetaData().getName());
			}

			public void loadFinished(IContributionEvent event) {
				events.add("loadFinished " + event.getContributionMetaData().getName()
						+ (event.getContributionConfiguration() == null ? ""
								: " " + event.getContributionConfiguration().getConfigValue("Order", "Limits", "MaxItems")));
			}
		};
		IRuntimeListener runtime = new IRuntimeListener() {
			public void start(RuntimeEvent event) {
				events.add("start " + event.getUserConfiguration().getConfigValue("Engine", "Pageflow-InstanceTimeout", "Timeout"));
			}

			public void stop(RuntimeEvent event) {
				events.add("stop");
			}
		};
		ResourceLoadManager.addContributionListener(contributions);
		RuntimeManager.addRuntimeListener(runtime);
		try {
			// The contribution's trace logger has appenders while the runtime runs and has none
			// after stop.
			assertTrue(TraceLoggerFactory.getContributionTraceLogger(ORDER, "t").getAllEffectiveAppenders().length > 0);
			RuntimeManager.stop();
			assertEquals(0, TraceLoggerFactory.getContributionTraceLogger(ORDER, "t").getAllEffectiveAppenders().length);
			RuntimeManager.start();
		} finally {
			ResourceLoadManager.removeContributionListener(contributions);
			RuntimeManager.removeRuntimeListener(runtime);
		}
		// The expected sequence: stop is announced first; unloading goes dependent then required;
		// loading goes required then dependent, followed by each loadFinished; start comes last
		// with the timeout value 30.
		assertEquals(Arrays.asList("stop", "unLoad " + ORDER, "unLoad " + COMMON, "load " + COMMON, "load " + ORDER,
				"loadFinished " + COMMON, "loadFinished " + ORDER + " 10", "start 30"), events);
	}
}
