package com.allavan.engine.core.exception;

import com.allavan.system.exception.EOSException;

/**
 * 参数绑定时出现异常，抛出此异常
 */
public class DataConvertException extends EOSException {
    /**
     * Serialized form marker; this class adds no fields of its own, so only the parent's state is
     * serialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 构造方法
     * 
     * @param code
     *            异常码
     */
    public DataConvertException(String code) {
        super(code);
    }

    /**
     * 构造方法
     * 
     * @param code
     *            异常码
     * @param message
     *            异常消息
     */
    public DataConvertException(String code, String message) {
        super(code, message);
    }

}
