package com.allavan.runtime.resource;

import java.util.EventListener;

/**
 * 契约载入、卸载监听器.
 * 
 */
public interface IContributionListener extends EventListener {

	/**
	 * 契约载入。
	 * 
	 * @param event
	 *            契约更改事件,用于传递信息。
	 */
	public void load(IContributionEvent event);

	/**
	 * 契约卸载。
	 * 
	 * @param event
	 *            契约更改事件,用于传递信息。
	 */
	public void unLoad(IContributionEvent event);

	/**
	 * 契约载入完成。
	 * 
	 * @param event
	 *            契约更改事件,用于传递信息。
	 */
	public void loadFinished(IContributionEvent event);

}
