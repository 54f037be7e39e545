/*
 * Locale utilities: createLocale splits a string on underscores into language, country and
 * variant. The setLocale overloads store the result in an HTTP session under "LOCALE" and make it
 * the current locale of the thread's data context. The overloads without a session find one
 * through the current data context's session map and accept it only when an HttpSession backs it;
 * otherwise they raise EOSRuntimeException with a code. A null Locale falls back to the JVM
 * default.
 */
package com.allavan.access.http;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.ISessionMap;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * Locale相关工具类。<br>
 * 
 */
public class LocaleHelper {

    /**
     * Session中保存当前locale的属性名。<br>
     * 
     * 一个会话只能设定一个当前locale。
     */
    public static final String LOCALE_ATTRIBUTE_NAME = "LOCALE";

    /**
     * 私有构造，禁止实例化。
     */
    private LocaleHelper() {

    }

    /**
     * 根据给定的字符串创建{@link Locale}对象。
     * 
     * 字符串要保存有Locale的三个属性，按language，country，variant的顺序排列，例如中国大陆地区的简体中文描述为：zh_CN，
     * 而台湾及香港的繁体中文分别为：zh_TW和zh_HK。<br>
     * 其中country和variant属性是可选的，但variant只能与country同时出现。
     * 
     * 如需设定windows的操作系统下的中国大陆地区简体中文可如下描述：zh_CN_WIN
     * 
     * @param locale 包含Locale属性的字符串，如zh_CN代表中文（简体）
     * @return 对应的{@link Locale}对象
     * 
     * @throws EOSRuntimeException 如果locale为null, 代码 12101010
     */
    public static Locale createLocale(String locale) {
        if (locale == null) {
            throw new EOSRuntimeException("12101010", new String[] { "locale" });
        }

        // Only the first two underscores split. "zh" gives language zh, and "zh_CN" gives zh and
        // CN. For "es_ES_Traditional_WIN" everything after the second underscore is kept, giving
        // variant "Traditional_WIN".
        int splitIdx = locale.indexOf('_');
        if (splitIdx == -1) {
            return new Locale(locale);
        }
        String language = locale.substring(0, splitIdx);
        locale = locale.substring(splitIdx + 1);

        splitIdx = locale.indexOf('_');
        if (splitIdx == -1) {
            return new Locale(language, locale);
        }
        String country = locale.substring(0, splitIdx);
        String variant = locale.substring(splitIdx + 1);

        return new Locale(language, country, variant);
    }

    /**
     * 设置当前会话的locale属性。
     * 
     * @param locale 包含Locale属性的字符串，如zh_CN代表中文（简体）
     */
    public static void setLocale(String locale) {
        setLocale(createLocale(locale));
    }

    /**
     * 设置当前会话的locale属性。
     * 
     * @param locale Locale对象
     */
    public static void setLocale(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }

        ISessionMap sessionContext = DataContextManager.current().getSessionCtx();
        if (sessionContext != null) {
            Object rootObject = sessionContext.getRootObject();
            // Only a session map whose root object is an HttpSession is accepted. Any other root,
            // including null, raises 12101009 with the root's class name or "null", and a missing
            // session map raises 12101008.
            if (rootObject instanceof HttpSession) {
                setLocale(locale, (HttpSession) rootObject);
                // The two-argument overload already sets this same current locale, so this call
                // repeats it.
                DataContextManager.current().setCurrentLocale(locale);
                return;
            }

            throw new EOSRuntimeException("12101009", 
                    new Object[] { rootObject == null ? "null" : rootObject.getClass().getName() });
        } else {
            throw new EOSRuntimeException("12101008");
        }
    }

    /**
     * 给指定的session设置locale属性。
     * 
     * @param locale 包含Locale属性的字符串，如zh_CN代表中文（简体）
     * @param session 要设置locale属性的session
     * 
     * @throws EOSRuntimeException 如果session为null, 代码 12101010
     */
    public static void setLocale(String locale, HttpSession session) {
        setLocale(createLocale(locale), session);
    }

    /**
     * 给指定的session设置locale属性。
     * 
     * @param locale Locale对象
     * @param session 要设置locale属性的session
     * 
     * @throws EOSRuntimeException 如果session为null, 代码 12101010
     */
    public static void setLocale(Locale locale, HttpSession session) {
        // Same code 12101010 as createLocale's null check; the argument name passed ("session" or
        // "locale") tells the two apart.
        if (session == null) {
            throw new EOSRuntimeException("12101010", new String[] { "session" });
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }

        session.setAttribute(LOCALE_ATTRIBUTE_NAME, locale);
        DataContextManager.current().setCurrentLocale(locale);
    }

    /**
     * Prints the parsed form of four samples, covering a language only, a language with a country,
     * and variants with one or two underscores.
     */
    public static void main(String[] args) {
        System.out.println(createLocale("zh"));
        System.out.println(createLocale("zh_CN"));
        System.out.println(createLocale("zh_CN_WIN"));
        System.out.println(createLocale("es_ES_Traditional_WIN"));
    }
}
