/*
 * Builds one page-flow metadata object for each .flowx file in a contribution's directory. Every
 * direct action child of the file's root becomes an action with its parameter types and names,
 * kept in the file's order.
 */
package com.allavan.runtime.metadata.impl.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.allavan.ext.runtime.metadata.PageFlowActionMetaData;
import com.allavan.ext.runtime.metadata.PageFlowMetaData;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.runtime.metadata.IMetaData;
import com.allavan.runtime.metadata.IPageFlowActionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.resource.ContributionMetaData;

/**
 * The page flows of a contribution: one per .flowx file, named by its path, with its action
 * elements and their parameters.
 */
class PageFlowParser extends AbstractMetaDataParser {

	PageFlowParser() {
		super(IPageFlowMetaData.class);
	}

	@Override
	void parse(ContributionMetaData contribution, List<IMetaData> result) {
		File dir = contribution.getContributionDirectory();
		for (File file : ResourceHelper.listFiles(dir, ".flowx")) {
			PageFlowMetaData pageFlow = new PageFlowMetaData();
			pageFlow.setName(ResourceHelper.getModelName(dir, file));
			// Only direct children of the root count, so action elements nested deeper are not
			// seen.
			List<Element> actions = children(read(file), "action");
			IPageFlowActionMetaData[] actionMetaDatas = new IPageFlowActionMetaData[actions.size()];
			for (int i = 0; i < actionMetaDatas.length; i++) {
				PageFlowActionMetaData action = new PageFlowActionMetaData();
				action.setName(actions.get(i).getAttribute("name"));
				// A fresh names list for each action keeps one action's parameter names out of the
				// next.
				List<String> names = new ArrayList<String>();
				// types fills names in step with the type array, so index i of both arrays
				// describes the same parameter.
				action.setParameterMetaDatas(types(children(actions.get(i), "parameter"), names));
				action.setParameterNames(names.toArray(new String[names.size()]));
				actionMetaDatas[i] = action;
			}
			pageFlow.setActionMetaDatas(actionMetaDatas);
			result.add(pageFlow);
		}
	}
}
