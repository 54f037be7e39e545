/*
 * Reads and rewrites a list of handler class names, kept as "handler" child elements of the root
 * element of an XML file. The constructor parses the file once into a document held by the
 * instance, and all later reads and edits use that document. doLoad returns the class attributes
 * in document order. doSave replaces every handler element with one element for each name in the
 * model, then writes the file.
 */
package com.allavan.access.client.mbean;

import com.allavan.common.config.mbean.IConfigHandler;
import com.allavan.system.utility.XmlUtil;
import com.allavan.system.utility.exception.XmlUtilException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 拦截器相关配置
 */
public class HandleAccessConfigHandler implements IConfigHandler<HandleAccessConfigModel>{
	public static final String TAGNAME = "handler";
	 
	/**
	 * Parsed only in the constructor, so changes made to the file afterwards are not seen by this
	 * instance.
	 */
	private Document handleDom = null;
	private String fileName = null;
	public HandleAccessConfigHandler(String name) {
		handleDom = XmlUtil.parseFile(name);
		fileName = name;
	}
	public void doApply(HandleAccessConfigModel model) {
		
	}
	public HandleAccessConfigModel doLoad() {
		HandleAccessConfigModel model = new HandleAccessConfigModel();
		model.setHandle(this.getHandle());
		return model;
	}
	public void doSave(HandleAccessConfigModel model) {
		setHandle(model.getHandle());
		try {
			XmlUtil.saveToFile(this.handleDom, fileName);
		} catch (XmlUtilException e) {
			// Checked failures from the final write are rethrown unchecked, so doSave declares no
			// exceptions.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	private ArrayList<String> getHandle(){
		ArrayList <String> classNames = new ArrayList<String>();
		// Only direct children of the root are scanned; handler elements nested deeper are
		// ignored.
		NodeList handles = handleDom.getDocumentElement().getChildNodes();
		for(int i=0;i<handles.getLength() ;i++){
			if(TAGNAME.equals(handles.item(i).getNodeName())){
				classNames.add(XmlUtil.getAttributeValue(handles.item(i), "class"));
			}
		}
		return classNames;
	}
	private void setHandle(ArrayList<String> handleList){
		NodeList handles = handleDom.getDocumentElement().getChildNodes();
		//NodeList是实时同步的，倒序删除以免跳过节点
		for(int i=handles.getLength()-1;i>=0;i--){
			Node n = handles.item(i);
			if(TAGNAME.equals(n.getNodeName())){
				n.getParentNode().removeChild(n);
			}
		}
		// Errors from this write are only printed. doSave writes again after the new elements are
		// added.
		try {
			XmlUtil.saveToFile(this.handleDom, fileName);
		} catch (XmlUtilException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// A null list leaves the root with no handler elements.
		if(handleList != null){
			for(int i=0;i<handleList.size();i++){
				Element n = handleDom.createElement(TAGNAME);
				n.setAttribute("class", handleList.get(i));
				handleDom.getDocumentElement().appendChild(n);
				// A newline text node follows each element, so the saved file has one handler per
				// line.
				handleDom.getDocumentElement().appendChild(handleDom.createTextNode("\n"));
			}
		}
	}
	
	
	/**
	 * Reads the handler list of a fixed file path, adds one class name, and writes the file back.
	 */
	public static void main(String[] args) {
		HandleAccessConfigHandler h = new HandleAccessConfigHandler("E:\\validateVer\\ga-3079-1\\eosserver\\working\\eos-default\\config\\handler-access.xml");
		ArrayList handle = h.getHandle();
		handle.add("xx.xx.xx");
		h.setHandle(handle);
		try {
			XmlUtil.saveToFile(h.handleDom, "E:\\validateVer\\ga-3079-1\\eosserver\\working\\eos-default\\config\\handler-access.xml");
		} catch (XmlUtilException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

}
