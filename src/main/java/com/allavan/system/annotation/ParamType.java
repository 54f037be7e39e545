/*
 * Defines the two parameter kinds and maps them to and from the strings "query" and "literal".
 */
package com.allavan.system.annotation;

/**
 * 对于BizletParam中可以使用的常量枚举
 **/
public enum ParamType {
	VARIABLE,CONSTANT;

	public static String QUERY = "query";
	public static String LITERAL = "literal";

	public String toString(){
		if(this==ParamType.VARIABLE){
			return QUERY;
		}else
			return LITERAL;
	}
	/**
	 * 使用自定义注解时，自定义类型和该分类型一致性需要转换，字符串转对象
	 * @param key 
	 *            参数类型字符串
	 * @return 转化后的参数类型
	 */
	public static ParamType toParamType(String key) {
		// Only "literal", in any case, yields CONSTANT; null and all other strings yield VARIABLE.
		if (key == null) {
			return ParamType.VARIABLE;
		} else if (LITERAL.equals(key.toLowerCase())) {
			
			return ParamType.CONSTANT;
		}
		return ParamType.VARIABLE;

	}
}
