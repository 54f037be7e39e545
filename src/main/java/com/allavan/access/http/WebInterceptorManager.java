/*
 * Keeps the ordered web interceptors of the application: the handler entries of handler-web.xml
 * are loaded once when the singleton is built, and callers may add or remove entries later. Two
 * parallel lists hold each config and the interceptor created from its class at the same index, so
 * every insert and removal changes both. A fair read-write lock guards them: add and remove take
 * the write lock, while lookup by id and chain building take the read lock. List position is
 * execution order, because createChain walks the list from the start.
 */
package com.allavan.access.http;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.XmlUtil;
import com.allavan.access.http.impl.WebInterceptorChainImpl;
import com.allavan.access.http.impl.WebInterceptorConfig;
import com.allavan.ext.access.http.HttpUrlHelper;
import com.allavan.ext.system.utility.XPathAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebInterceptorManager {
	
	private static final Logger logger = TraceLoggerFactory.getLogger(WebInterceptorManager.class);
	
	/**
	 * Built when the class initialises, so the file is read then; if the file is missing, the
	 * manager starts empty.
	 */
	public static final WebInterceptorManager INSTANCE = new WebInterceptorManager();
	
	/**
	 * Same length and order as interceptors; index i of one always belongs to index i of the
	 * other.
	 */
	private List<WebInterceptorConfig> configs = new ArrayList<WebInterceptorConfig>();
	
	private List<IWebInterceptor> interceptors = new ArrayList<IWebInterceptor>();
	
	/**
	 * Fair mode serves waiting threads in arrival order, so writers are not starved by many
	 * chain-building readers.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	
	
	private WebInterceptorManager() {
		
		readConfigFile();
		
	}
	
	/**
	 * 读取handler-web.xml中配置的Web拦截器
	 */
	private void readConfigFile(){
		File file = new File(ApplicationContext.getInstance().getApplicationConfigPath(),"handler-web.xml");
		if(!file.exists()){
			return;
		}
		Document doc = XmlUtil.parseFile(file.getAbsolutePath());
		if(doc != null){
			Element rootElement = doc.getDocumentElement();
			NodeList handlers = XPathAPI.selectNodeList(rootElement, "handler");
			int length = handlers.getLength();
			// Each handler is handled on its own: an unknown class, a non-interceptor class or a
			// non-numeric sortIdx throws inside the try, is logged, and only that entry is
			// skipped.
			for (int i = 0;i < length;i++){
				try{
					Element handlerElement = (Element)handlers.item(i);
					String id = handlerElement.getAttribute("id");
					String className = handlerElement.getAttribute("class");
					String pattern = handlerElement.getAttribute("pattern");
					String idxStr = handlerElement.getAttribute("sortIdx");
					WebInterceptorConfig config = new WebInterceptorConfig();
					config.setFilterId(id);
					config.setClassName(className);
					// DOM returns an empty string for a missing attribute, so without one the
					// config keeps its initial pattern.
					if(pattern != null&&!pattern.equals("")){
						config.setPattern(pattern);
					}
					if(idxStr != null&&!idxStr.equals("")){
						//允许一些排序容错
						int idx = new Integer(idxStr);
						// A negative sortIdx drops the whole handler, not just its ordering.
						if(idx < 0){
							logger.error("the WebInterceptor's sortIdx not allow lower than 0!");
							continue;
						}else{
							config.setSortIdx(idx);
						}
					}
					addInterceptorConfig(config);
				}catch(Exception e){
					logger.error("the WebInterceptor config has error!",e);
				}
			}
		}
	}
	
	/**
	 * 添加Web拦截器，此方法线程安全
	 * <p>
	 * 系统中的Web拦截器，如果用户不指定sortIdx值以setSortIdx方法为准，则按照以在List中的排列次序进行拦截；
	 * 如果设置sortIdx，则将按照sortIdx值大小优先进行按照升序的方式进行排序（不考虑出现相同的sortIdx值）
	 * <p>
	 * 首次保存的位置取决于配置文件的配置位置
	 * @param config
	 */
	public void addInterceptorConfig(WebInterceptorConfig config){
		lock.writeLock().lock();
		try{
			// The instance is created under the write lock but before either list changes, so a
			// failing class throws with both lists untouched.
			IWebInterceptor interceptor = createInterceptor(config.getClassName());
			// Without a sortIdx the entry goes before the first explicitly sorted entry whose
			// sortIdx exceeds the position reached so far. Example: with [A default, B sortIdx 5],
			// A moves willAddPos to 1, and B's 5 is greater than 1, so the result is [A, new, B].
			if (config.isDefaultSortIdx()){
				int willAddPos = 0;
				boolean added = false;
				for (int i =0,length = configs.size();i<length;i++){
					WebInterceptorConfig comparedConfig = configs.get(i);
					if(comparedConfig.getSortIdx() <= willAddPos||comparedConfig.isDefaultSortIdx()){
						willAddPos++;
						continue;
					}
					configs.add(willAddPos, config);
					interceptors.add(willAddPos, interceptor);
					if (logger.isDebugEnabled()){
						logger.debug("add WebInterceptor["+config.getClassName()+"] for pattern ["+config.getPattern()+"],the pos is ["+willAddPos+"]!");
					}
					added = true;
					break;
				}
				// No such entry exists, so willAddPos equals the size and the entry is appended.
				if(!added){
					configs.add(willAddPos, config);
					interceptors.add(willAddPos, interceptor);
					if (logger.isDebugEnabled()){
						logger.debug("add WebInterceptor["+config.getClassName()+"] for pattern ["+config.getPattern()+"],the pos is ["+willAddPos+"]!");
					}
				}				
			}else{
				// The sortIdx is first tried as a plain list position, whatever sortIdx values the
				// entries already there have.
				int idx = config.getSortIdx();
				
				try {
					configs.add(idx, config);
					interceptors.add(idx, interceptor);
					if (logger.isDebugEnabled()){
						logger.debug("add WebInterceptor["+config.getClassName()+"] for pattern ["+config.getPattern()+"],the pos is ["+idx+"]!");
					}
				}catch(IndexOutOfBoundsException e){
					// ArrayList.add threw for an idx above the size or below zero, and configs
					// failed first, so neither list changed. Example: effective indices 0 and 3
					// with idx 7 find nothing greater, so the entry is appended at 2.
					int willAddPos = configs.size();
					for (int i =0,length = configs.size();i<length;i++){
						WebInterceptorConfig comparedConfig = configs.get(i);
						int comparedIdx = comparedConfig.getSortIdx();
						// An entry without a sortIdx is compared by its current position instead.
						if(comparedConfig.isDefaultSortIdx()){
							comparedIdx = i;
						}
						if(comparedIdx>idx){
							willAddPos = i;
							break;
						}
					}
					configs.add(willAddPos, config);
					interceptors.add(willAddPos, interceptor);
					if (logger.isDebugEnabled()){
						logger.debug("add WebInterceptor["+config.getClassName()+"] for pattern ["+config.getPattern()+"],the pos is ["+willAddPos+"]!");
					}
				}
			}
		}finally{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * 移除相应索引位置的拦截器配置，此方法线程安全
	 * @param idx
	 */
	public WebInterceptorConfig removeInterceptorConfig(int idx){
		lock.writeLock().lock();
		try{
			if(idx<0){
				throw new IllegalArgumentException("idx < 0!,the idx is "+idx);
			}
			// Removing from interceptors first lets an out-of-range idx throw before configs
			// changes, so the lists stay aligned.
			interceptors.remove(idx);
			return configs.remove(idx);
		}finally{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * 移除拦截器配置，此方法线程安全
	 * @param filterId
	 */
	public WebInterceptorConfig removeInterceptorConfig(String filterId){
		if(filterId == null||filterId.equals("")){
			throw new IllegalArgumentException("filterId is null or is ''!");
		}
		int idx = -1;
		// The write lock is held from the lookup to the removal, so the index stays right.
		lock.writeLock().lock();
		try{
			// Only the first config with a repeated id is removed; the nested call re-takes the
			// write lock, which its owner may do.
			for (int i = 0,length = configs.size();i<length;i++){
				WebInterceptorConfig config = configs.get(i);
				if(filterId.equals(config.getFilterId())){
					idx = i;
					break;
				}
			}
			if(idx == -1){
				return null;
			}
			return removeInterceptorConfig(idx);
		}finally{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * 获取指定filterId的Web拦截器，此方法线程安全
	 * @param filterId
	 * @return
	 */
	public IWebInterceptor getInterceptor(String filterId){
		if(filterId == null||filterId.equals("")){
			throw new IllegalArgumentException("filterId is null or is ''!");
		}
		int idx = -1;
		lock.readLock().lock();
		try{
			for (int i = 0,length = configs.size();i<length;i++){
				WebInterceptorConfig config = configs.get(i);
				if(filterId.equals(config.getFilterId())){
					idx = i;
					break;
				}
			}
			if (idx >= 0){
				// Every caller and every chain gets the same interceptor instance; null means no
				// config has this id.
				return interceptors.get(idx);
			}
		}finally{
			lock.readLock().unlock();
		}
		return null;
	}
	
	/**
	 * 创建Web拦截器执行链，此方法线程安全
	 * @param request
	 * @param response
	 * @return
	 */
	public IWebInterceptorChain createChain(HttpServletRequest request, HttpServletResponse response){
		WebInterceptorChainImpl chain = new WebInterceptorChainImpl();
		// The URL is computed before locking, so the read lock covers only the matching loop.
		String servletPath = HttpUrlHelper.getRequestUrl(request, response);
		lock.readLock().lock();
		try{
			for (int i = 0,length = configs.size();i<length;i++){
				WebInterceptorConfig config = configs.get(i);
				String[] patterns = config.getPattern();
				// The break adds an interceptor once even if several of its patterns match.
				for(String pattern:patterns){
					if(HttpUrlHelper.matchFiltersURL(pattern, servletPath)){
						IWebInterceptor interceptor = interceptors.get(i);
						chain.addInterceptor(interceptor);
						break;
					}
				}
			}
		}finally{
			lock.readLock().unlock();
		}
		return chain;
	}
	
	/**
	 * 创建拦截器实例
	 * @param className
	 * @return
	 */
	private IWebInterceptor createInterceptor(String className){
		Class clazz = null;
		try{
			// This class's loader is tried first and the context class loader second; only the
			// second failure is rethrown.
			clazz = Class.forName(className);
		}catch(Exception e){
			try{
				clazz = Thread.currentThread().getContextClassLoader().loadClass(className);
			}catch(Exception e1){
				throw new RuntimeException(e1);
			}
		}
		if (IWebInterceptor.class.isAssignableFrom(clazz)){
			try{
				// Needs an accessible no-argument constructor; each added config gets its own new
				// instance.
				return (IWebInterceptor)clazz.newInstance();
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}else{
			throw new IllegalArgumentException("the class["+className+"] not implements ["+IWebInterceptor.class.getName()+"]");
		}
	}


}
