/*
 * Maps the access-http configuration module to an AccessHttpConfigModel and back, and applies a
 * loaded model to static settings. These settings belong to the multipart resolver, the dispatch
 * and processor interceptors, the upload exclusion list and the login filter. toModel reads
 * section/key values and fills defaults, toLoad pushes them into those static setters, and
 * toModule writes the model back under the same names. Only the first module of the array is read
 * or written. toUnload does nothing, so the last loaded settings stay in force afterwards.
 */
package com.allavan.access.http.mbean;

import com.allavan.access.http.UserLoginCheckedFilter;
import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.access.http.impl.DispatchWebInterceptor;
import com.allavan.access.http.impl.ProcessorWebInterceptor;
import com.allavan.access.http.impl.processor.UploadFileUtil;
import com.allavan.ext.access.http.processor.MultipartResolver;

import java.io.File;

public class AccessHttpConfigHandler extends AbstractConfigurationHandler<AccessHttpConfigModel> {

    private static Logger logger = TraceLoggerFactory.getLogger(AccessHttpConfigHandler.class);

    public AccessHttpConfigHandler(Configuration[] configs) {
        super(configs, AccessHttpConfigHandler.class);
    }

    public AccessHttpConfigHandler(String[] fileLocations) {
        super(fileLocations, AccessHttpConfigHandler.class);
    }

    @Override
    public void toUnload() {
    }

    @Override
    public void toLoad(AccessHttpConfigModel model) {
        String applicationPath = ApplicationContext.getInstance().getApplicationWorkPath();
        String configEncoding = model.getEncoding();
        // toModel defaults only a missing encoding to GBK, so an empty value reaches here and
        // leaves the resolver's current encoding unchanged.
        if (configEncoding!=null&&!"".equals(configEncoding.trim())){
        	MultipartResolver.setEncoding(configEncoding.trim());
        }
        String uploadTempDirStr = model.getFileUploadConfig().getTempDir();
        File fileUploadTempDir = null;
        // The absolute check uses the untrimmed string, and a relative path resolves under the
        // application work path, so the default "upload" becomes the work path's upload directory,
        // created if absent.
        if (new File(uploadTempDirStr).isAbsolute())
        {
            fileUploadTempDir = new File(uploadTempDirStr.trim());
            fileUploadTempDir.mkdirs();
        }
        else
        {
            fileUploadTempDir = new File(applicationPath, uploadTempDirStr.trim());
            fileUploadTempDir.mkdirs();
        }
        MultipartResolver.setFileUploadTempDir(fileUploadTempDir);
        MultipartResolver.setUploadFileMaxsize(model.getFileUploadConfig().getMaxSize());
        MultipartResolver.setUploadFileInmemorySize(model.getFileUploadConfig().getInMemorySize());

        // Both interceptors receive the same suspend value.
        DispatchWebInterceptor.suspend = model.getSuspend();
        ProcessorWebInterceptor.suspend = model.getSuspend();
        
        UploadFileUtil.setExcludeType(model.getFileUploadConfig().getExclude());
        UserLoginCheckedFilter.setExcludeUrls(model.getLoginExcludeUrls());
        UserLoginCheckedFilter.setIncludeUrls(model.getLoginIncludeUrls());
        UserLoginCheckedFilter.setErrorPage(model.getLoginErrorPage());
        UserLoginCheckedFilter.setPortal(model.isPortal());
    }

    @Override
    public AccessHttpConfigModel toModel(Configuration.Module[] modules) {
        long begin = System.currentTimeMillis();
        logger.debug("AccessHttpConfigHandler toModel begin.");
        AccessHttpConfigModel model = new AccessHttpConfigModel();
        // An empty modules array makes this throw ArrayIndexOutOfBoundsException.
        Configuration.Module module = modules[0];
        String encoding = module.getConfigValue("Encoding", "Request");
        model.setEncoding((encoding == null) ? "GBK" : encoding);

        AccessHttpConfigModel.FileUploadConfig fileUploadConfig = new AccessHttpConfigModel.FileUploadConfig();
        model.setFileUploadConfig(fileUploadConfig);
        fileUploadConfig.setExclude(module.getConfigValue("FileUpload", "Exclude"));
        String inMemorySize = module.getConfigValue("FileUpload", "InMemorySize");
        // A missing key falls back to the resolver's current value, so the default depends on any
        // earlier load; a non-numeric value throws NumberFormatException out of toModel.
        fileUploadConfig.setInMemorySize((inMemorySize == null) ? MultipartResolver.getUploadFileInmemorySize() : Integer.parseInt(inMemorySize));
        String maxSize = module.getConfigValue("FileUpload", "MaxSize");
        fileUploadConfig.setMaxSize((maxSize == null) ? MultipartResolver.getUploadFileMaxsize() : Integer.parseInt(maxSize));
        String tempDir = module.getConfigValue("FileUpload", "TempDir");
        fileUploadConfig.setTempDir((tempDir == null) ? "upload" : tempDir);
        
        try {
        	// parseInt throws for a missing (null) or non-numeric TimeOut, and the catch then uses
        	// 10.
        	int suspend = Integer.parseInt(module.getConfigValue("Suspend", "TimeOut"));
        	model.setSuspend(suspend);
		} catch (Exception e) {
			model.setSuspend(10);
			logger.debug("use default timeout" + model.getSuspend());
		}
        
        model.setLoginExcludeUrls(module.getConfigValue("Login-Filter", "Exclude"));
        model.setLoginIncludeUrls(module.getConfigValue("Login-Filter", "Include"));
        model.setLoginErrorPage(module.getConfigValue("Login-Filter", "LoginPage"));
        
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing key means
        // false.
        model.setPortal(Boolean.valueOf(module.getConfigValue("Accessed-Mode", "Portal")));
        
        logger.debug("AccessHttpConfigHandler toModel end.(" + (System.currentTimeMillis() - begin) + ")");
        return model;
    }

    @Override
    public void toModule(AccessHttpConfigModel model, Configuration.Module[] modules) {
        long begin = System.currentTimeMillis();
        logger.debug("AccessHttpConfigHandler toModule begin.");
        Configuration.Module module = modules[0];
        // Defaults filled in by toModel, such as GBK, upload and 10, are written back here as
        // explicit values.
        module.setValue("Encoding", "Request", model.getEncoding());
        AccessHttpConfigModel.FileUploadConfig fileUploadConfig = model.getFileUploadConfig();
        module.setValue("FileUpload", "Exclude", fileUploadConfig.getExclude());
        // Numbers and the boolean are stored as decimal strings that toModel can parse back.
        module.setValue("FileUpload", "InMemorySize", String.valueOf(fileUploadConfig.getInMemorySize()));
        module.setValue("FileUpload", "MaxSize", String.valueOf(fileUploadConfig.getMaxSize()));
        module.setValue("FileUpload", "TempDir", fileUploadConfig.getTempDir());
        
        module.setValue("Suspend", "TimeOut", String.valueOf(model.getSuspend()));
        
        module.setValue("Login-Filter", "Exclude", model.getLoginExcludeUrls());
        module.setValue("Login-Filter", "Include", model.getLoginIncludeUrls());
        module.setValue("Login-Filter", "LoginPage", model.getLoginErrorPage());
        
        module.setValue("Accessed-Mode", "Portal", String.valueOf(model.isPortal()));
        
        logger.debug("AccessHttpConfigHandler toModule end.(" + (System.currentTimeMillis() - begin) + ")");
    }

}
