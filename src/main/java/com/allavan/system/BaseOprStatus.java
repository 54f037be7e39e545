/*
 * Holds the outcome of an operation: a name, an OK flag, a message, an optional Throwable, and
 * processed and restart flags. setException marks a failure and sets OK to false. setWarning
 * records the Throwable but keeps OK true, so callers must check getException even when isOK is
 * true. getAllMessages labels the Throwable text as a warning or an error from the current OK
 * flag, so the label follows whichever of setException, setWarning or setOK ran last.
 */
package com.allavan.system;

import com.allavan.ext.system.i18n.ResourceBundleHelper;

import java.io.Serializable;

/**
 * 操作结果状态的基类，操作状态分为两个级别 <li>warning:如果从逻辑上来讲，没有什么问题，但是不是客户期望的结果，并且操作的效果也局限于固定的数据范围内木有泄漏到其他地方,OK为true<li/>
 * <li>error：在逻辑上就有问题了，或者已经造成其他逻辑功能的错误,ok为false<li/>
 * setException()执行的肯定是error，setWarning()才是warning的表达方法
 */
public abstract class BaseOprStatus implements Serializable {
    private String name;
    /**
     * Starts true, so a status on which nothing is set reads as success.
     */
    private boolean OK = true; // 两种情况下为true.情况1:return status 为OK;情况2:出现了warning,OK为true，还需要调用者关注exception
    private boolean processed = true;
    private boolean needRestartApp = false;
    private String message = null;//返回信息
    private Throwable exception;

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
        OK = false;//有crash，此状态必然是false
        // Clears any earlier restart request, so call setNeedRestartApp after setException if both
        // are wanted.
        this.needRestartApp = false;
    }

    /**
     * 设置warning，OK为true，但是还需要外部的调用者，自行判断，数据是否有影响.
     *
     * @param exception Throwable error.
     */
    public void setWarning(Throwable exception) {
        this.exception = exception;
        // Overrides an earlier setException, turning OK back to true, and leaves needRestartApp as
        // it was.
        OK = true;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOK() {
        return OK;
    }

    public void setOK(boolean okStatus) {
        this.OK = okStatus;
    }

    @Override
    public String toString() {
        return this.name + "'s return status(OK=" + this.OK + ")";
    }

    public boolean isNeedRestartApp() {
        return needRestartApp;
    }

    public void setNeedRestartApp(boolean needRestartApp) {
        this.needRestartApp = needRestartApp;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }


    /**
     * 获取信息提示，无错误时返回空字符串，不会是null
     */
    public String getMessage() {
        if (message == null) return "";
        return message;
    }

    /**
     * 获取所有信息，包括处理信息与错误信息
     */
    public String getAllMessages() {
        // For example, a message "Saved" plus a warning whose text is "disk low" gives "Saved [W]
        // disk low", where W is the text looked up under the key WARNING.
        StringBuffer buf = new StringBuffer();
        if (message != null) {
            buf.append(message);
        }
        // A Throwable whose getMessage is null adds nothing, not even the prefix, so the result
        // can be just the message or an empty string.
        if (exception != null && exception.getMessage() != null) {
            String prefix = null;
            if (OK) { //警告或者信息
                prefix = "[" + ResourceBundleHelper.getMessage("WARNING") + "] ";
            } else {//错误
                prefix = "[" + ResourceBundleHelper.getMessage("ERROR") + "] ";
            }
            if (buf.length() == 0) {//没有前面的message信息
                buf.append(prefix);
                buf.append(exception.getMessage());
            } else {
                buf.append(" "); //message 与 prefix+exception 信息之间，有一个空格
                buf.append(prefix);
                buf.append(exception.getMessage());
            }
        }
        return buf.toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
