package com.allavan.common.muo.mbean;

import com.allavan.common.config.mbean.IConfigModel;
import com.allavan.data.datacontext.UserObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session-manager settings: the managed session keys ("MUO items") and their types. The user
 * object is always managed.
 */
public class SessionManagerConfigModel implements IConfigModel {

	private static final long serialVersionUID = 3409981260924497164L;

	private MuoItem muoItem = new MuoItem();

	public MuoItem getMuoItem() {
		return muoItem;
	}

	public static class MuoItem implements Serializable {

		private static final long serialVersionUID = -6128810470127318395L;

		/** managed key path -> type name */
		private Map<String, String> map = new LinkedHashMap<String, String>();

		public MuoItem() {
			map.put("userObject", UserObject.class.getName());
		}

		public String[] keys() {
			return map.keySet().toArray(new String[map.size()]);
		}

		public Map getMap() {
			return map;
		}
	}
}
