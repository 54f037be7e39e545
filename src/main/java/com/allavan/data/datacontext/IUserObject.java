package com.allavan.data.datacontext;

import java.io.Serializable;

/**
 * The user of a session, kept in the session attribute "userObject". Serializable, because the
 * online-user MBean returns it to remote JMX clients.
 */
public interface IUserObject extends Serializable {

	public String getUniqueId();
}
