/*
 * Wraps an MX4J HttpAdaptor so it can be configured, registered in a given MBeanServer, and
 * started or stopped as one unit. The setters forward to the adaptor and are meant to be called
 * before start. start registers the adaptor under the configured object name, or a default one,
 * and then starts it. stop undoes both steps. The _startFlag field turns repeated start or stop
 * calls into no-ops.
 */
package com.allavan.system.management;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.NetUtil;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import mx4j.tools.adaptor.AdaptorServerSocketFactory;
import mx4j.tools.adaptor.http.HttpAdaptor;
import mx4j.tools.adaptor.http.ProcessorMBean;
import mx4j.tools.adaptor.http.XSLTProcessor;

public class MBeanServerHttpAdaptor{

	private static Logger log = LogFactory
			.getLogger(MBeanServerHttpAdaptor.class);
	
	private static final String DEFAULT_ADAPTOR_OBJECT_NAME = "eos:name=HttpAdaptor";
	
	private HttpAdaptor _adapter;
	
	private boolean _startFlag=false;

	private ObjectName _adaptorObjectName;
	
	private MBeanServer _mbs;
	
	public MBeanServerHttpAdaptor(MBeanServer mbs){
		_adapter = new HttpAdaptor();
		_adapter.setHost(null);
		_adapter.setPort(80);
		_adapter.setProcessor(new XSLTProcessor());
		_mbs = mbs;
	}

	public void setAdaptorObjectName(String adaptorName){
		try {
			_adaptorObjectName = ObjectName.getInstance(adaptorName);
		} catch (MalformedObjectNameException e) {
			log.error("[adaptorName={0}] is not normal object name.",new String[]{adaptorName},e);
			throw new ManagementRuntimeException("[adaptorName={0}] is not normal object name.",new String[]{adaptorName},e);
		}	
	}

	public void setHost(String host){
		// A null host is replaced by the local host IP address from NetUtil, whereas the
		// constructor passes null straight to the adaptor.
		if(host == null)
			host = NetUtil.getLocalHostIPAddress();
		_adapter.setHost(host);
	}
	
	public void setPort(int port){
		// Only negative ports fall back to 80; zero is passed through unchanged.
		if(port < 0)
			port = 80;
		_adapter.setPort(port);
	}
	
	public void setProcessor(ProcessorMBean processor){
		_adapter.setProcessor(processor);
	}
	
	public void setSocketFactory(AdaptorServerSocketFactory factory){
		_adapter.setSocketFactory(factory);
	}
	
	public void start() {
		if (_startFlag) {
			return;
		}
		boolean registered = false;
		try {
			if (!_startFlag) {
				// If no name was set before the first start, the adaptor is registered as
				// DEFAULT_ADAPTOR_OBJECT_NAME, and that name is kept for later stop calls.
				if (_adaptorObjectName == null) {
					setAdaptorObjectName(DEFAULT_ADAPTOR_OBJECT_NAME);
				}
				_mbs.registerMBean(_adapter, _adaptorObjectName);
				// Tells the catch block whether there is a registration to undo; if registerMBean
				// itself threw, nothing is unregistered.
				registered = true;
			}
			_adapter.start();
			_startFlag = true;
		} catch (Exception e) {
			log.error("Http adaptor cannot startup!",e);
			// a failed start leaves the name free for the next try
			if (registered) {
				try{
					_mbs.unregisterMBean(_adaptorObjectName);
				}catch (Exception ex) {}
			}
			throw new ManagementRuntimeException("Http adaptor cannot startup!",e);
		} 
	}
	
	public void stop() {
		
		if (!_startFlag) {
			return;
		}
		
		try {
			// if adaptor not deploy in MBeanServer, error will occur.
			try{
				_mbs.unregisterMBean(_adaptorObjectName);
			}catch (Exception e) {}
			_adapter.stop();
			// The flag is cleared only after the adaptor stops; if stop throws, the MBean is
			// already unregistered but the flag stays set, so a later stop call runs again.
			_startFlag = false;
		} catch (Exception e) {
			log.error("Http adaptor cannot stop!",e);
			throw new ManagementRuntimeException("Error occur when http adaptor stop!",e);
		}
		
	}

}
