package com.allavan.data.datacontext;

import java.util.Locale;

/**
 * The data context of the current thread: the session's MUO, the current locale and the
 * contribution of the request being served. reset clears it at the end of a request.
 */
public class DataContextManager {

	private static final ThreadLocal<DataContextManager> CURRENT = new ThreadLocal<DataContextManager>() {
		protected DataContextManager initialValue() {
			return new DataContextManager();
		}
	};

	private IMUODataContext muoDataContext;

	private Locale currentLocale;

	private Object contributionMetaData;

	public static DataContextManager current() {
		return CURRENT.get();
	}

	public IMUODataContext getMUODataContext() {
		return muoDataContext;
	}

	public void setMUODataContext(IMUODataContext muoDataContext) {
		this.muoDataContext = muoDataContext;
	}

	/**
	 * The session map of the bound MUO, or null when no MUO over a session is bound.
	 */
	public ISessionMap getSessionCtx() {
		return muoDataContext instanceof ISessionMap ? (ISessionMap) muoDataContext : null;
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}

	public void setCurrentLocale(Locale currentLocale) {
		this.currentLocale = currentLocale;
	}

	/**
	 * The contribution metadata of the request being served; ApplicationMetaDataManager reads it by
	 * reflection.
	 */
	public Object getContributionMetaData() {
		return contributionMetaData;
	}

	public void setContributionMetaData(Object contributionMetaData) {
		this.contributionMetaData = contributionMetaData;
	}

	public void reset() {
		muoDataContext = null;
		currentLocale = null;
		contributionMetaData = null;
	}
}
