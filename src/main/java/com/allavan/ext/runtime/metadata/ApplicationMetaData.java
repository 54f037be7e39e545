/*
 * Holds one server application's web context, status, owning server, and the contribution and SDO
 * type metadata read for it. The two array setters also point each element back at this
 * application, so a contribution or type reached from here can walk up to it. Lookups by name go
 * through NamedMetaData's names and find, which scan the arrays in order.
 */
package com.allavan.ext.runtime.metadata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.metadata.IServerMetaData;

/**
 * An application of a server: its contributions and SDO types, once read.
 */
public class ApplicationMetaData extends NamedMetaData implements IApplicationMetaData {

	private static final long serialVersionUID = 1L;

	private String webContext;

	private int status;

	private IServerMetaData serverMetaData;

	/**
	 * Starts empty rather than null, so the name lookups work before the setter runs.
	 */
	private IContributionMetaData[] contributionMetaDatas = new IContributionMetaData[0];

	private ISDOTypeMetaData[] sdoTypeMetaDatas = new ISDOTypeMetaData[0];

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public IServerMetaData getServerMetaData() {
		return serverMetaData;
	}

	public void setServerMetaData(IServerMetaData serverMetaData) {
		this.serverMetaData = serverMetaData;
	}

	public IContributionMetaData[] getContributionMetaDatas() {
		return contributionMetaDatas;
	}

	/**
	 * Keeps the contributions and links each to this application.
	 */
	public void setContributionMetaDatas(IContributionMetaData[] contributionMetaDatas) {
		// Each element must be a ContributionMetaData, since the loop casts to it. The array
		// itself is kept, so later changes to it show through the getter.
		this.contributionMetaDatas = contributionMetaDatas;
		for (IContributionMetaData contribution : contributionMetaDatas) {
			((ContributionMetaData) contribution).setApplicationMetaData(this);
		}
	}

	public String[] getContributionNames() {
		return names(contributionMetaDatas);
	}

	public IContributionMetaData getContributionMetaData(String contributionName) {
		// Returns the first contribution whose name equals the argument, or null when none
		// matches.
		return find(contributionMetaDatas, contributionName);
	}

	public ISDOTypeMetaData[] getSDOTypeMetaDatas() {
		return sdoTypeMetaDatas;
	}

	/**
	 * Keeps the SDO types and links each to this application.
	 */
	public void setSDOTypeMetaDatas(ISDOTypeMetaData[] sdoTypeMetaDatas) {
		this.sdoTypeMetaDatas = sdoTypeMetaDatas;
		for (ISDOTypeMetaData type : sdoTypeMetaDatas) {
			((SDOTypeMetaData) type).setApplicationMetaData(this);
		}
	}

	public String[] getSDOTypeNames() {
		return names(sdoTypeMetaDatas);
	}

	public String[] getSDOURIs() {
		// A LinkedHashSet keeps each URI once, in first-seen order: types with URIs a, b, a give
		// [a, b].
		Set<String> uris = new LinkedHashSet<String>();
		for (ISDOTypeMetaData type : sdoTypeMetaDatas) {
			uris.add(type.getURI());
		}
		return uris.toArray(new String[uris.size()]);
	}

	public ISDOTypeMetaData[] getSDOTypeMetaDatas(String uri) {
		List<ISDOTypeMetaData> types = new ArrayList<ISDOTypeMetaData>();
		for (ISDOTypeMetaData type : sdoTypeMetaDatas) {
			// Matches by URI alone, so every type under that URI comes back whatever its short
			// name; no match gives an empty array.
			if (type.getURI().equals(uri)) {
				types.add(type);
			}
		}
		return types.toArray(new ISDOTypeMetaData[types.size()]);
	}

	public ISDOTypeMetaData getSDOTypeMetaData(String typeName) {
		// Type names are the URI, a dot and the short name, so URI com.example with short name
		// Order is looked up as com.example.Order.
		return find(sdoTypeMetaDatas, typeName);
	}
}
