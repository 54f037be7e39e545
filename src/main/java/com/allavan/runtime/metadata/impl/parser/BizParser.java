/*
 * Builds one biz metadata object for each .bizx file in a contribution's directory. Each file's
 * root element is read for its direct parameter and return children, which give that object's
 * types and names.
 */
package com.allavan.runtime.metadata.impl.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.allavan.ext.runtime.metadata.BizMetaData;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IMetaData;
import com.allavan.runtime.resource.ContributionMetaData;

/**
 * The biz logic components of a contribution: one per .bizx file, named by its path, with its
 * parameter and return elements.
 */
class BizParser extends AbstractMetaDataParser {

	BizParser() {
		super(IBizMetaData.class);
	}

	@Override
	void parse(ContributionMetaData contribution, List<IMetaData> result) {
		File dir = contribution.getContributionDirectory();
		for (File file : ResourceHelper.listFiles(dir, ".bizx")) {
			// read throws EOSRuntimeException for a file it cannot parse, which ends parsing of
			// the whole contribution.
			Element root = read(file);
			BizMetaData biz = new BizMetaData();
			biz.setName(ResourceHelper.getModelName(dir, file));
			List<String> names = new ArrayList<String>();
			// types fills names as a side effect, so names must be copied into the parameter names
			// before it is cleared and reused for the return elements.
			biz.setParameterTypes(types(children(root, "parameter"), names));
			biz.setParameterNames(names.toArray(new String[names.size()]));
			names.clear();
			biz.setReturnTypes(types(children(root, "return"), names));
			biz.setReturnNames(names.toArray(new String[names.size()]));
			result.add(biz);
		}
	}
}
