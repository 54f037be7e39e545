/*
 * Classifies throwables as checked or runtime and tests them against a declared throws list.
 */
package com.allavan.system.utility;

import org.apache.commons.lang.ArrayUtils;

public final class ExceptionUtil {
	
	private ExceptionUtil() {
	}
	
	public static boolean isCheckedException(Throwable throwable) {
		return !(throwable instanceof RuntimeException) && !(throwable instanceof Error);
		
	}
	
	public static boolean isRuntimeException(Throwable throwable) {
		return throwable instanceof RuntimeException;
	}
	
	public static boolean isCompatibleWithThrowsClause(Throwable throwable, Class[] declaredExceptions) {
		if (declaredExceptions == null || ArrayUtils.isEmpty(declaredExceptions))
			return false;
		
		for (int i = 0; i < declaredExceptions.length; i++) {
			// isAssignableFrom accepts subclasses, so an IOException matches a declared Exception;
			// a null or empty array gives false.
			if (declaredExceptions[i].isAssignableFrom(throwable.getClass()))
				return true;
		}
		return false;
	}
}
