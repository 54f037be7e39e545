/*
 * Reads the "Provider" section of a configuration module into a model that holds two class names,
 * and applies that model by instantiating those classes and installing them as the global checked
 * handler and the accessed-resource factory. toModel and toModule read and write the same two
 * keys, CheckedHandler and ResourceFactory, on the first module, so a round trip keeps both names.
 * toLoad then turns each name into a provider independently of the other. toUnload has an empty
 * body.
 */
package com.allavan.access.authorization.mbean;

import com.allavan.access.authorization.AccessedResourceCheckedHandlerProvider;
import com.allavan.access.authorization.AccessedResourceCustomFactoryProvider;
import com.allavan.access.authorization.IAccessedResourceCheckedHandler;
import com.allavan.access.authorization.IAccessedResourceCustomFactory;
import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.allavan.ext.data.common.ClassHelper;

public class AccessAuthorizationConfigHandler extends AbstractConfigurationHandler<AccessAuthorizationConfigModel> {
	
	private static Logger logger = TraceLoggerFactory.getLogger(AccessAuthorizationConfigHandler.class);
	
	
	
	public AccessAuthorizationConfigHandler(Configuration[] configs) {
		super(configs);
	}
	
	public AccessAuthorizationConfigHandler(String[] fileLocations){
		super(fileLocations);
	}

	

	/**
	 * A blank class name clears the provider. A name that does not load, does not implement the
	 * interface, or fails to instantiate is logged and leaves the previous provider in place.
	 */
	@Override
	public void toLoad(AccessAuthorizationConfigModel model) {
		logger.debug("AccessAuthorizationConfigModel toLoad start!");
		if(StringUtil.isNotNullAndBlank(model.getCheckedHandlerClassName())) {
			Class<?> checkedHandlerClass = ClassHelper.forName(model.getCheckedHandlerClassName());
			// The class must have loaded (a null from forName goes to the error branch) and must
			// be assignable to the handler interface before it is instantiated; any exception from
			// instantiation is only logged.
			if (checkedHandlerClass != null && IAccessedResourceCheckedHandler.class.isAssignableFrom(checkedHandlerClass)) {
				try {
					AccessedResourceCheckedHandlerProvider.setHandler((IAccessedResourceCheckedHandler) ClassHelper
							.instantiateNewInstance(checkedHandlerClass));
				} catch (Exception e) {
					logger.error(e);
				}
			} else {
				logger.error("Invalid access checked handler class: " + model.getCheckedHandlerClassName());
			}
		}else {
			AccessedResourceCheckedHandlerProvider.setHandler(null);
		}
		
		// The factory is handled separately from the handler, so a bad handler class name does not
		// stop the factory from being installed, and the reverse.
		if(StringUtil.isNotNullAndBlank(model.getResourceFactoryClassName())) {
			Class<?> resourceFactoryClass = ClassHelper.forName(model.getResourceFactoryClassName());
			if (resourceFactoryClass != null && IAccessedResourceCustomFactory.class.isAssignableFrom(resourceFactoryClass)) {
				try {
					AccessedResourceCustomFactoryProvider.setFactory((IAccessedResourceCustomFactory) ClassHelper
							.instantiateNewInstance(resourceFactoryClass));
				} catch (Exception e) {
					logger.error(e);
				}
			} else {
				logger.error("Invalid accessed resource factory class: " + model.getResourceFactoryClassName());
			}
		}else {
			AccessedResourceCustomFactoryProvider.setFactory(null);
		}
		
		logger.debug("AccessAuthorizationConfigModel toLoad end!");
	}

	@Override
	public void toUnload() {
		
		
	}
	
	@Override
	public AccessAuthorizationConfigModel toModel(Configuration.Module[] configs) {
		logger.debug("AccessAuthorizationConfigModel toModel start!");
		AccessAuthorizationConfigModel model = new AccessAuthorizationConfigModel();
		// Only the first module is read and any further ones are ignored; an empty array throws
		// ArrayIndexOutOfBoundsException.
		Configuration.Module m = configs[0];
		String checkedHandler = m.getConfigValue("Provider", "CheckedHandler");
		String factory = m.getConfigValue("Provider", "ResourceFactory");
		// The values are stored exactly as returned, so an absent or blank setting reaches toLoad,
		// which then clears that provider.
		model.setCheckedHandlerClassName(checkedHandler);
		model.setResourceFactoryClassName(factory);
		logger.debug("AccessAuthorizationConfigModel toModel end!");
		return model;
	}

	@Override
	public void toModule(AccessAuthorizationConfigModel model, Configuration.Module[] configs) {
		logger.debug("AccessAuthorizationConfigModel toModule start!");
		// Writes back to the first module only, under the same group and keys that toModel reads.
		Configuration.Module m = configs[0];
		m.setValue("Provider", "CheckedHandler", model.getCheckedHandlerClassName());
        m.setValue("Provider", "ResourceFactory", model.getResourceFactoryClassName());
		logger.debug("AccessAuthorizationConfigModel toModule end!");
	}
	
}
