package com.allavan.ext.data.datacontext;

import com.allavan.data.datacontext.ISessionMap;

/**
 * Gives the map contexts of the MUO bound to the current thread.
 */
public interface IMapContextFactory {

	public ISessionMap getSessionMap();
}
