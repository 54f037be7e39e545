/*
 * Turns an error code into message text using the ResourceBundle named after this class, falling
 * back to the bare code when no text exists.
 */
package com.allavan.system.exception;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.allavan.system.utility.StringUtil;

/**
 * Resolves the message of an error code from the ErrorMessages bundle.
 */
class ErrorMessages {

    static String getMessage(String code, Object[] params) {
        String text;
        try {
            text = ResourceBundle.getBundle(ErrorMessages.class.getName()).getString(code);
        } catch (MissingResourceException e) {
            text = null;
        }
        if (text == null) {
            // Example: an unknown code "E1" with params ["a"] gives "E1 [a]"; known text gives
            // "[E1] " followed by the text formatted with params.
            return params == null ? code : code + " " + java.util.Arrays.asList(params);
        }
        return "[" + code + "] " + StringUtil.format(text, params);
    }

    static String getMessage(String code, String message) {
        // A non-null message is used as is, with no bundle lookup.
        return message == null ? getMessage(code, (Object[]) null) : "[" + code + "] " + message;
    }
}
