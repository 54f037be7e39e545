/*
 * Singleton registry mapping URL suffixes to IProcessor instances, filled once when the class
 * loads, from handler-processor.xml in the application config directory. Each "handler" element
 * under the root names a processor class and a comma-separated list of suffixes. Every suffix gets
 * its own new instance, which is told its suffix. A missing or unparsable file only logs and
 * leaves the registry empty. put, remove and get then change or read the same concurrent map that
 * getAllProcessors returns.
 */
package com.allavan.access.http;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.XmlUtil;
import com.allavan.ext.system.utility.XPathAPI;

import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequstProcessors {

    private Map<String, IProcessor>  requestProcessors = new ConcurrentHashMap<String, IProcessor>();
    
    private static final Logger logger = TraceLoggerFactory.getLogger(RequstProcessors.class);

    /**
     * 单例。
     */
    public static final RequstProcessors INSTANCE      = new RequstProcessors();

    /**
     * 解析处理器配置文件并生成相应的处理器。
     */
    private RequstProcessors() {
        File file = new File(ApplicationContext.getInstance().getApplicationConfigPath(), "handler-processor.xml");
        if (!file.exists()) {
            logger.error("Processor handler file ['" + file.getAbsolutePath() + "'] not exist!");
            return;
        }

        Document doc = null;
        try {
            doc = XmlUtil.parseFileThrowsException(file);
        } catch (Exception e) {
            logger.error("parse processor handler file ['" + file.getAbsolutePath() + "'] fail!", e);
        }

        if (doc == null) {
            return;
        }

        // 选择节点并生成相应的处理器。
        Element rootElement = doc.getDocumentElement();

        NodeList handlers = XPathAPI.selectNodeList(rootElement, "handler");

        for (int i = 0, length = handlers.getLength(); i < length; i++) {
            try {
                Element handlerElement = (Element) handlers.item(i);
                String processorClassName = handlerElement.getAttribute("class");

                String suffix = handlerElement.getAttribute("suffix");

                // StringTokenizer skips empty tokens and does not trim, so "do,,action" gives two
                // suffixes and " action" stays distinct from "action". A missing attribute reads
                // as "" and registers nothing.
                StringTokenizer stk = new StringTokenizer(suffix, ",");
                while (stk.hasMoreElements()) {
                    String requestType = stk.nextToken();

                    // A separate instance is made for each suffix, so a handler with three
                    // suffixes gives three processors. A class that is not an IProcessor is logged
                    // and skipped once per suffix.
                    Object processor = Class.forName(processorClassName).newInstance();

                    if (!(processor instanceof IProcessor)) {
                        logger.error("this class [" + processorClassName + "] not implements the interface IProcessor!");
                        continue;
                    }
                    ((IProcessor) processor).setRequestSuffix(requestType);

                    logger.info("the url suffix with [" + requestType + "] will be processed by [" + processorClassName
                            + "].");

                    // A later handler with the same suffix replaces the earlier processor.
                    requestProcessors.put(requestType, (IProcessor) processor);
                }

            } catch (Throwable e) {
                // A failure inside one handler, such as an unknown class, is logged and later
                // handlers are still read; suffixes that handler already put stay registered.
                logger.error("create processor instance fail!", e);
            }
        }
    }

    public void put(String requestType, IProcessor processor) {
        requestProcessors.put(requestType, processor);
    }

    public void remove(String requestType) {
        requestProcessors.remove(requestType);
    }

    public IProcessor get(String requestType) {
        return requestProcessors.get(requestType);
    }
    
    
    
	/**
	 * 获得所有处理器的Map
	 * @return 后缀到处理器的Map
	 */
	public Map<String,IProcessor> getAllProcessors(){
		// The live map is returned rather than a copy, so changes made by callers change the
		// registry itself.
		return requestProcessors;
	}
}
