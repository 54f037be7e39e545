/*
 * The three setters are called before use; authenticate then accepts only a two-element String
 * array and returns a read-only Subject holding one JMXPrincipal named for the user.
 */
package com.allavan.system.management.impl;

import java.util.Collections;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

/**
 * Checks the {user, password} credentials sent to a JMX connector server. The configured
 * user and the super user are admitted with the configured password.
 */
public class ManagementAuthenticator implements JMXAuthenticator {

	private String superUser;

	private String username;

	private String password;

	public void setSuperUser(String superUser) {
		this.superUser = superUser;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Subject authenticate(Object credentials) {
		if (!(credentials instanceof String[]) || ((String[]) credentials).length != 2) {
			throw new SecurityException("Credentials must be a String[] {user, password}.");
		}
		String user = ((String[]) credentials)[0];
		String pwd = ((String[]) credentials)[1];
		// A null username or superUser never matches, because equals is false for null.
		boolean knownUser = user != null && (user.equals(username) || user.equals(superUser));
		// With no configured password, only a null or empty password passes: for example, pwd ""
		// is accepted and pwd "x" is refused.
		boolean rightPassword = password == null ? pwd == null || pwd.length() == 0 : password.equals(pwd);
		if (!knownUser || !rightPassword) {
			throw new SecurityException("Invalid user name or password.");
		}
		return new Subject(true, Collections.singleton(new JMXPrincipal(user)), Collections.EMPTY_SET,
		    Collections.EMPTY_SET);
	}
}
