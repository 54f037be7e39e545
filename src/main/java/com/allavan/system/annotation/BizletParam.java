package com.allavan.system.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 构件参数注解定义
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface BizletParam {
	/**
	 * 定义了构件输入参数的下标
	 */
	public int index();

	/**
	 * 参数的默认值
	 */
	public String defaultValue() default "";

	/**
	 * 参数类型，有VARIABLE和CONSTANT两类， 参数类型分为用户变量（VARIABLE）和常量（CONSTANT）
	 **/
	public ParamType type() default ParamType.VARIABLE;

	/**
	 * 构件参数的别名
	 */
	public String paramAlias() default "";
}
