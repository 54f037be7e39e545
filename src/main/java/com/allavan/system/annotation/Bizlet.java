package com.allavan.system.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 构件的注释定义
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR })
public @interface Bizlet {
	/**
	 * 定义构件的描述,默认为“”
	 */
	public String value() default "";

	/**
	 * 定义构件参数的相关描述，默认为{}
	 */
	public BizletParam[] params() default {};
}
