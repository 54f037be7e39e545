/*
 * Creates Spring AOP proxies whose calls go through a ClientMessageInterceptor. Each interceptor
 * carries the resolved service endpoint, the caller's channel environment and a newly generated
 * UUID. Endpoints are resolved in a fixed order. First comes a services configuration loaded once
 * at class initialization and shared by every instance. Without it, ServiceEndpointFactory is used
 * when no repository host was given, and otherwise a lookup request is sent to that UDDI server.
 * Proxies are typed as a business interface or class, ILogicComponent, IServiceInvoker or
 * IServiceCaller.
 */
package com.allavan.access.client;

import com.allavan.access.client.exception.ServiceNotFoundException;
import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.engine.component.ILogicComponent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.allavan.access.client.impl.ClientMessageInterceptor;
import com.allavan.access.client.impl.ServiceEndpointFactory;
import com.allavan.access.client.impl.UUIDGenerator;
import com.allavan.ext.access.client.ServiceClient;
import com.allavan.ext.access.client.ServiceEndpointsConfig;
import com.allavan.ext.access.client.ServiceRegistry;
import com.allavan.ext.access.client.ServiceRegistryForXml;
import com.allavan.ext.runtime.resource.RuntimeHelper;
import com.allavan.ext.sca.host.IServiceInvoker;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.ProxyFactory;

public class ServiceContext {
    private static final Logger logger = TraceLoggerFactory
            .getLogger(ServiceContext.class);
    
    /**
     * UDDI server host
     */
    private String repositoryHost;

    /**
     * UDDI server port
     */
    private String port;
    
    /**
     * uddi web context
     */
    private String webContext; 
    
    /**
     * UDDI env
     */
    private Properties uddiEnv;
    
    /** 新的uddi service 文件定位 */
    private static ServiceEndpointsConfig servicesConfig;
    
    
    static{    	
    	// Chooses the services file once per class load: the EOS_SERVICEPATH system property takes
    	// precedence, otherwise uddi-config.xml is read from the classpath.
    	String servicesFilePath = null;
    	/*添加系统属性后优先读取路径指定*/
    	if(System.getProperty("EOS_SERVICEPATH") != null){
    		// When the property is set, the classpath file is not consulted at all.
    		servicesFilePath = System.getProperty("EOS_SERVICEPATH");
    	}else{
    		// A missing uddi-config.xml leaves servicesConfig null, which sends every lookup to
    		// the other two resolution paths.
    		InputStream inputStream = null;
            try {
                URL url = ServiceRegistry.class.getClassLoader()
                        .getResource("uddi-config.xml");
                if (url != null)
                    inputStream = url.openStream();
            } catch (Exception e) {
               // An error while opening the resource fails class initialization, which makes the
               // class unusable.
               throw new RuntimeException(e);
            }
            if (inputStream != null) {
            	servicesConfig = ServiceRegistryForXml.load(inputStream);             
            }
    	}
 
    	// Only a path taken from the system property can reach this point as non-null.
    	if(!StringUtil.isNull(servicesFilePath)){
    		servicesConfig = ServiceRegistryForXml.load(servicesFilePath);
    	}
    }

    /**
     * Leaves repositoryHost null, so without a services configuration endpoints come from
     * ServiceEndpointFactory.
     */
    public ServiceContext() {
    }

    /** 
     * 客户端传入uddi服务器，不再从配置文件中读取
     * @param repositoryHost
     * @param port
     * @param webcontext uddi服务器Context
     * @param uddiEnv
     */
    public ServiceContext(String repositoryHost,String port,String webcontext,Properties uddiEnv) {
        this.repositoryHost = repositoryHost;
        this.port = port;
        this.webContext = webcontext;
        this.uddiEnv = uddiEnv;
    }

    @SuppressWarnings("unchecked")
	public <T> T locateService(final Class<T> businessInterface,final String serviceName)
            throws Exception {
        // Passes a null channel environment to the interceptor.
        return locateService(businessInterface, serviceName, null);
    }

    @SuppressWarnings("unchecked")
	public <T> T locateService(final Class<T> businessInterface,
                                  final String serviceName, final Properties channelEnv)
            throws Exception {
        ProxyFactory proxyFactory = getProxyFactory(serviceName, channelEnv);
        // An interface yields an interface-based proxy. A concrete class is instantiated once
        // through its no-argument constructor and proxied as a class; every call then targets that
        // single instance.
        if(businessInterface.isInterface()){
            proxyFactory.setInterfaces(new Class[] { businessInterface });
        }else{
            final Object target = businessInterface.newInstance();
            proxyFactory.setProxyTargetClass(true);
            proxyFactory.setTargetSource(new TargetSource(){
                public Object getTarget() throws Exception {
                    return target;
                }

                public Class<? extends Object> getTargetClass() {
                    return target.getClass();
                }

                public boolean isStatic() {
                    return false;
                }

                public void releaseTarget(Object target) throws Exception {
                    target = null;
                }
           
            });
        }
        return (T) proxyFactory.getProxy();
    }

    public ILogicComponent locateBizLogic(final String componentName)
            throws Exception {
        return locateBizLogic(componentName, null);
    }

    public ILogicComponent locateBizLogic(final String componentName,
                                          final Properties channelEnv) throws Exception {
        // Resolves with type "biz", whereas the service variants use "service" through the
        // two-argument overload.
        ProxyFactory proxyFactory = getProxyFactory(componentName, "biz", channelEnv);
        proxyFactory.setInterfaces(new Class[]{ILogicComponent.class});
        return (ILogicComponent) proxyFactory.getProxy();
    }

    public IServiceInvoker locateService(final String serviceName)
            throws Exception {
        return locateService(serviceName, null);
    }

    @Deprecated
    public IServiceInvoker locateService(final String serviceName,
                                         final Properties channelEnv) throws Exception {
        ProxyFactory proxyFactory = getProxyFactory(serviceName, channelEnv);
        proxyFactory.setInterfaces(new Class[]{IServiceInvoker.class});
        return (IServiceInvoker) proxyFactory.getProxy();
    }

    public IServiceCaller locateServiceCall(final String serviceName)
            throws Exception {
        return locateServiceCall(serviceName, null);
    }

    public IServiceCaller locateServiceCall(final String serviceName,
                                         final Properties channelEnv) throws Exception {
        ProxyFactory proxyFactory = getProxyFactory(serviceName, channelEnv);
        proxyFactory.setInterfaces(new Class[]{IServiceCaller.class});
        return (IServiceCaller) proxyFactory.getProxy();
    }

    private ProxyFactory getProxyFactory(final String componentName,
                                         final Properties channelEnv) throws Exception {
        return getProxyFactory(componentName, "service", channelEnv);
    }

    
    private ProxyFactory getProxyFactory(String componentName,
                                         String type, final Properties channelEnv) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("get component '" + componentName + "'");
        }
        ServiceEndpoint serviceDest = null;

        /* 使用增加到uddi-config.xml */
        if(servicesConfig != null){        	
        	// With a services configuration, an unknown name fails at once with
        	// ServiceNotFoundException and the other paths are not tried.
        	serviceDest = ServiceRegistryForXml.getServiceContext(componentName, type, servicesConfig);
        	if(serviceDest==null){
        		throw new ServiceNotFoundException("Service '" + componentName + "' is not found");
        	}
        	// Example: "app$order" is looked up as given, but the endpoint gets the service name
        	// "order".
        	if(componentName.contains("$")){
        		componentName = componentName.substring(componentName.indexOf("$")+1);
        	}
        	serviceDest.setServiceName(componentName);
        }else{        	
        	RuntimeHelper.ServiceLocateMode mode = RuntimeHelper.getServiceLocateMode();
        	if(repositoryHost==null){        		
        		    ServiceEndpointFactory endpointFactory = new ServiceEndpointFactory();
                    serviceDest = endpointFactory.createEndpoint(mode,componentName, type);
          }else{ 
                  // On the remote path the name must have the "application$component" form. A null
                  // name passes this check and is sent as is.
                  if(componentName!=null && !componentName.contains("$")){
                         logger.error("the component '" + componentName + "'" + " does not contain application name", new Object[]{componentName});                         
                         throw new ServiceNotFoundException("the component '" + componentName + "'" 
                                             + "does not contain application name");
                  }
                  if (logger.isDebugEnabled()) {
                          logger.debug("remote service call");
                  }
                  // The request names the UDDI server endpoint, the service, the invoke type and
                  // credentials, and it is marked for access through the UDDI server.
                  MessageContext msgContext = new MessageContext();
                  ServiceEndpoint endPoint = new ServiceEndpoint(
                                  repositoryHost, ServiceEndpoint.HTTP);
                  endPoint.setPort(port);
                  endPoint.setContext(webContext);
                  msgContext.getReq().addParam("serviceEndpoint", endPoint);
                  msgContext.getReq().addParam("serviceName", componentName);
                  msgContext.getReq().addParam("invokeType", type);
                  msgContext.getReq().addParam("uddiCredentials", uddiEnv);
                  // 必须通过uddi服务器进行远程调用
                  msgContext.getReq().addParam("isUddiserverAccess", true);

                  ServiceClient client = new ServiceClient(msgContext);
                  // send fills the response of the same message context, which is read next.
                  client.send();
                  InvokeResponse response = msgContext.getRes();
                  Object fault = response.getResult("exception");
                  // Any fault of the remote lookup is rethrown; an Error or other Throwable is wrapped.
                  if (fault instanceof Exception) {
                          throw (Exception) fault;
                  } else if (fault != null) {
                          throw new Exception((Throwable) fault);
                  }
                  // Reached only when the response carried no fault.
                  serviceDest = (ServiceEndpoint) response
                                  .getResult("serviceEndpoint");
        	}
        }
        // A new factory and a new UUID are made on every call, so each located proxy gets its own
        // interceptor and identifier.
        ProxyFactory proxyFactory = new ProxyFactory();
        ClientMessageInterceptor advice = new ClientMessageInterceptor();
        advice.setEndpoint(serviceDest);
        advice.setChannelEnv(channelEnv);
        advice.setUuId(UUIDGenerator.generate());
        proxyFactory.addAdvice(advice);
        return proxyFactory;
    }
}
