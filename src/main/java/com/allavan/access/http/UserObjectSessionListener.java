/*
 * Keeps OnlineUserManager in step with the "userObject" session attribute. When a session ends,
 * its user is logged out by unique id. When the attribute is removed, the old user is unbound, and
 * when it is replaced, the old user is unbound and the new one bound.
 */
package com.allavan.access.http;

import com.allavan.data.datacontext.IUserObject;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 监听Session的创建和销毁，会话销毁后，将UserObject设置为未登录状态。
 * 
 */
public class UserObjectSessionListener implements HttpSessionListener,HttpSessionAttributeListener {

	public void sessionCreated(HttpSessionEvent hse) {
	}

	public void sessionDestroyed(HttpSessionEvent hse) {
		IUserObject userObject = (IUserObject) hse.getSession().getAttribute("userObject");
		if (userObject != null) {
			// Sessions that never held a user object are ignored; the false flag is passed to
			// logoutByUniqueId unchanged.
			OnlineUserManager.logoutByUniqueId(userObject.getUniqueId(), false);
		}
	}

	public void attributeAdded(HttpSessionBindingEvent event) {
		
	}

	public void attributeRemoved(HttpSessionBindingEvent event) {
		if("userObject".equals(event.getName())){
			IUserObject value = (IUserObject)event.getValue();
			// Only the "userObject" attribute triggers unbinding; other attributes are ignored.
			OnlineUserManager.delSessionBinding(value);
		}
	}

	public void attributeReplaced(HttpSessionBindingEvent event) {
		if("userObject".equals(event.getName())){
			// event.getValue() holds the replaced (old) value; the session holds the new one
			IUserObject value = (IUserObject)event.getValue();
			OnlineUserManager.delSessionBinding(value);
			OnlineUserManager.addSessionBinding((IUserObject)event.getSession().getAttribute("userObject"));
		}
	}

}
