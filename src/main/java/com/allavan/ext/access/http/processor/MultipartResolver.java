package com.allavan.ext.access.http.processor;

import com.allavan.access.http.impl.processor.UploadFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * The request encoding and the multipart upload settings, and the parsing of multipart requests
 * with them (commons-fileupload). Sizes are in bytes; a negative maximum means no limit.
 */
public class MultipartResolver {

	/** request attribute holding the uploaded files, a List of FileItem */
	public static final String UPLOAD_FILES_ATTRIBUTE = "uploadFiles";

	private static String encoding = "GBK";

	private static File fileUploadTempDir;

	private static int uploadFileMaxsize = -1;

	private static int uploadFileInmemorySize = DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD;

	public static String getEncoding() {
		return encoding;
	}

	public static void setEncoding(String encoding) {
		MultipartResolver.encoding = encoding;
	}

	public static void setFileUploadTempDir(File fileUploadTempDir) {
		MultipartResolver.fileUploadTempDir = fileUploadTempDir;
	}

	public static int getUploadFileMaxsize() {
		return uploadFileMaxsize;
	}

	public static void setUploadFileMaxsize(int uploadFileMaxsize) {
		MultipartResolver.uploadFileMaxsize = uploadFileMaxsize;
	}

	public static int getUploadFileInmemorySize() {
		return uploadFileInmemorySize;
	}

	public static void setUploadFileInmemorySize(int uploadFileInmemorySize) {
		MultipartResolver.uploadFileInmemorySize = uploadFileInmemorySize;
	}

	/**
	 * A request that is not multipart comes back as it is. A multipart one comes back wrapped: its
	 * form fields are parameters and its files are in the attribute UPLOAD_FILES_ATTRIBUTE. An upload
	 * over the maximum size (413) or of an excluded file type (415) is refused: the error is sent
	 * and null returned.
	 */
	public static HttpServletRequest resolve(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		if (!ServletFileUpload.isMultipartContent(request)) {
			return request;
		}
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(uploadFileInmemorySize,
				fileUploadTempDir));
		upload.setSizeMax(uploadFileMaxsize);
		upload.setHeaderEncoding(encoding);
		List<FileItem> items;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadBase.SizeLimitExceededException e) {
			response.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, e.getMessage());
			return null;
		} catch (FileUploadException e) {
			throw new ServletException(e);
		}
		final Map<String, String[]> parameters = new HashMap<String, String[]>(request.getParameterMap());
		List<FileItem> files = new ArrayList<FileItem>();
		for (FileItem item : items) {
			if (!item.isFormField()) {
				if (UploadFileUtil.isExcludeType(item.getName())) {
					response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, "file type refused: " + item.getName());
					return null;
				}
				files.add(item);
				continue;
			}
			String[] old = parameters.get(item.getFieldName());
			String[] values = new String[old == null ? 1 : old.length + 1];
			if (old != null) {
				System.arraycopy(old, 0, values, 0, old.length);
			}
			values[values.length - 1] = item.getString(encoding);
			parameters.put(item.getFieldName(), values);
		}
		request.setAttribute(UPLOAD_FILES_ATTRIBUTE, files);
		return new HttpServletRequestWrapper(request) {
			public String getParameter(String name) {
				String[] values = parameters.get(name);
				return values == null ? null : values[0];
			}

			public String[] getParameterValues(String name) {
				return parameters.get(name);
			}

			public Map getParameterMap() {
				return Collections.unmodifiableMap(parameters);
			}

			public Enumeration getParameterNames() {
				return Collections.enumeration(parameters.keySet());
			}
		};
	}
}
