/*
 * Gives access to EJBs described in the user local configuration, either as Spring
 * stateless-session proxies for a business interface or as looked-up EJB homes. Each instance
 * binds itself to the JNDI template name of the first bean it resolves and creates its
 * JndiTemplate once, lazily. Later beans that name a different template are rejected, so beans
 * from two servers need two instances. Homes are cached in a static map shared by every instance,
 * and close or finalize close the template's context.
 */
package com.allavan.access.client;

import com.allavan.access.client.exception.EOSAccessRuntimeException;
import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.access.client.impl.transport.JndiTemplate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NamingException;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.ejb.access.LocalStatelessSessionProxyFactoryBean;
import org.springframework.ejb.access.SimpleRemoteStatelessSessionProxyFactoryBean;
import org.springframework.jndi.JndiObjectLocator;

/**
 * <p>
 * 用以访问EJB类型的Bean.
 * 
 */

public class EJBClient {

    private static final Logger logger = TraceLoggerFactory.getLogger(EJBClient.class);

    /**
     * EJB Bean节点.
     */
    public final static String EJBBEANS = "EJBBeans";

    /**
     * JndiTemplate名称.
     */
    public final static String JNDI_TEMPLATE_NAME = "JndiTemplateName";

    /**
     * JndiTemplate节点.
     */
    public final static String JNDI_TEMPLATE = "JndiTemplate";

    /**
     * EJB是否为远程EJB
     */
    public final static String IS_REMOTE = "IsRemote";
    
    /**
     * Only this exact IsRemote value, an empty value or a missing value selects the remote proxy;
     * see getBean.
     */
    public final static String REMOTE = "true";

    /**
     * JNDI名称.
     */
    public final static String JNDI_NAME = "JndiName";

    /**
     * JNDI InitialContextFactory 类全名.
     */
    public final static String INITIAL_CONTEXT_FACTORY = "InitialContextFactory";

    /**
     * 服务器连接地址.
     */
    public final static String PROVIDER_URL = "ProviderUrl";

    /**
     * 服务器登录账号.
     */
    public final static String PRINCIPAL = "Principal";

    /**
     * 服务器登录密码.
     */
    public final static String PASSWORD = "Password";
    
    /**
     * 全局缓存EJB Home .
     */
    public final static Map<String, EJBHome> ejbHomes = Collections.synchronizedMap(new HashMap<String, EJBHome>());

    /**
     * Created on the first getBean or getBeanHome call that misses the cache, then reused for
     * every later bean of this instance.
     */
    private JndiTemplate template = null;

    /**
     * Holds the template name of the first bean resolved; every later bean must name the same
     * template.
     */
    private String globalJndiTempName = null;

    /**
     * Reads the connection settings of one JndiTemplate section. Factory class and URL are always
     * put, and Properties rejects a null value with NullPointerException, so both must be
     * configured. Principal and password are optional.
     */
    private static Properties getProperties(final String jndiTempName) {
        Configuration conf = ConfigurationFactory.getUserLocalConfiguration();
        String initialContextFactory = conf.getConfigValue(JNDI_TEMPLATE, jndiTempName, INITIAL_CONTEXT_FACTORY);
        String providerUrl = conf.getConfigValue(JNDI_TEMPLATE, jndiTempName, PROVIDER_URL);
        String principal = conf.getConfigValue(JNDI_TEMPLATE, jndiTempName, PRINCIPAL);
        String password = conf.getConfigValue(JNDI_TEMPLATE, jndiTempName, PASSWORD);
        Properties properties = new Properties();
 
        // These are the standard JNDI environment keys, the values of
        // Context.INITIAL_CONTEXT_FACTORY and Context.PROVIDER_URL.
        properties.put("java.naming.factory.initial", initialContextFactory);
        properties.put("java.naming.provider.url", providerUrl);
        if (principal != null) {
            properties.put("java.naming.security.principal", principal);
        }
        if (password != null) {
            properties.put("java.naming.security.credentials", password);
        }

        return properties;
    }

    /**
     * 根据EJB的bean名（配置中的唯一标识），以及spring bean接口的class获取spring bean.
     * 
     * @param beanName
     *            bean名.
     * @param beanInterface
     *            bean接口的class
     * @param <T>
     *            返回的bean class类型。
     * @return 返回的bean对象.
     * @throws Exception
     *             异常.
     */
    public <T> T getBean(final String beanName, final Class<T> beanInterface) throws Exception {
        Configuration conf = ConfigurationFactory.getUserLocalConfiguration();

        // When the first call yields a null name, globalJndiTempName stays null and the next call
        // captures its name instead. A null name after a name has been captured throws
        // NullPointerException at the equals check.
        String jndiTempName = conf.getConfigValue(EJBBEANS, beanName, JNDI_TEMPLATE_NAME);
        if (globalJndiTempName == null) {
            globalJndiTempName = jndiTempName;
        } else {
            if (!jndiTempName.equals(globalJndiTempName)) {
                throw new Exception("Jndi Template Name is different from the init,please use a new EJBClient instance ");
            }
        }

        // The properties are read only when the template is first built; later changes to the
        // JndiTemplate section do not reach this instance.
        if (template == null) {
            Properties properties = getProperties(jndiTempName);
            template = new JndiTemplate(properties);
        }

        JndiObjectLocator bean = null;
        String isRemote = conf.getConfigValue(EJBBEANS, beanName, IS_REMOTE);
        
        // Example: IsRemote "false" gives the local proxy; "true", "" or no value gives the remote
        // proxy.
        if (isRemote != null && !REMOTE.equals(isRemote) && !"".equals(isRemote)) {
            bean = new LocalStatelessSessionProxyFactoryBean();
            ((LocalStatelessSessionProxyFactoryBean) bean).setBusinessInterface(beanInterface);
        } else {
            bean = new SimpleRemoteStatelessSessionProxyFactoryBean();
            ((SimpleRemoteStatelessSessionProxyFactoryBean) bean).setBusinessInterface(beanInterface);
        }

        bean.setJndiName(conf.getConfigValue(EJBBEANS, beanName, JNDI_NAME));
        bean.setJndiTemplate(template);
        try {
            // The factory is configured before afterPropertiesSet runs. A NamingException from it
            // is wrapped with code CLIENT_12000080, and other exceptions pass through unchanged.
            bean.afterPropertiesSet();
        } catch (NamingException e) {
            throw new EOSAccessRuntimeException(EOSAccessRuntimeException.CLIENT_12000080, e.getMessage(), e);
        }

        // getObject returns the proxy built for beanInterface, which is what makes this unchecked
        // cast hold.
        return (T) ((FactoryBean) bean).getObject();
    }

    /**
     * 根据EJB的bean名（配置中的唯一标识），以及EJB home interface的class获取EJB home.
     * 
     * @param beanName
     *            EJB bean名.
     * @param beanInterface
     *            EJB home interface类.
     * @param <T>
     *            返回的bean home类型。
     * @return 返回的bean home对象.
     * @throws Exception
     *             异常.
     */
    public <T extends EJBHome> T getBeanHome(final String beanName, final Class<T> beanInterface) throws Exception {
    	//先判断缓存中是否存在，存在则直接返回
    	if(ejbHomes!=null&&ejbHomes.containsKey(beanName)){
    		// A cache hit skips the configuration read and the template-name check, and the cache
    		// is keyed by bean name only. A cached home of another type makes cast throw
    		// ClassCastException.
    		return beanInterface.cast(ejbHomes.get(beanName));
    	}
    	
    	
        Configuration conf = ConfigurationFactory.getUserLocalConfiguration();

        String jndiTempName = conf.getConfigValue(EJBBEANS, beanName, JNDI_TEMPLATE_NAME);
        if (globalJndiTempName == null) {
            globalJndiTempName = jndiTempName;
        } else {
            if (!jndiTempName.equals(globalJndiTempName)) {
                throw new Exception("Jndi Template Name is different from the init,please use a new EJBClient instance ");
            }
        }

        if (template == null) {
            Properties properties = getProperties(jndiTempName);
            template = new JndiTemplate(properties);
        }
       
        String jndiName = conf.getConfigValue(EJBBEANS, beanName, JNDI_NAME);

        // Unlike getBean, this goes straight to JNDI through the template, and the result is not
        // wrapped in a proxy.
        Object result = template.lookup(jndiName);
        
        // The cast happens before the put, so a lookup result of the wrong type is never cached.
        // containsKey and put are separate steps, so two threads may both look up; the last put
        // wins.
        T ret=beanInterface.cast(result);
        ejbHomes.put(beanName, ret);

        return ret;
    }

    /**
     * 新生成一个JNDI的Context对象.
     * 
     * @param jndiTemplateName
     *            模版名称.
     * @return Context.
     * @throws NamingException
     *             异常.
     */
    public static Context getContext(final String jndiTemplateName) throws NamingException {
        // Uses a fresh template for each call, unrelated to any instance, so close never closes
        // the returned context; the caller must close it.
        Properties properties = getProperties(jndiTemplateName);
        JndiTemplate template = new JndiTemplate(properties);
        return template.createInitialContext();
    }

    public void close() {
        // Only a context the template currently holds is closed. A failure is logged as a warning
        // and not thrown.
        if (template != null && template.getContext() != null) {
            try {
                template.getContext().close();
            } catch (NamingException e) {
                logger.warn("Could not close JNDI InitialContext", e);
            }
        }
    }
    @Override
    public void finalize() {
    	// If the collector finalizes an instance that was never closed, its context is closed
    	// here.
    	close();
    }
}
