/*
 * Builds product and component version information from properties files in a directory and
 * renders it as a text report. parse loads version.properties and takes out each known key with
 * getAndRemove, so whatever keys remain become the extra-information map. It then loads every file
 * under the component subdirectory into a ComponentInfo keyed by its name. A missing directory, a
 * missing file or an empty file yields the shared empty NULL_PRODUCT. toString walks both maps in
 * insertion order and formats the build date with the same pattern that parsing uses.
 */
package com.allavan.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 产品的信息.包括基本信息和重要的组件的信息.
 */
public class ProductInfo extends ComponentInfo implements Serializable {

    private static final long serialVersionUID = 7547162811518252801L;

    /**
     * 产品系类,EOS,BPS
     */
    private String productFamily;

    /**
     * 供应商
     */
    private String vendor;

    /**
     * 其他key,value映射
     */
    private Map<String, String> otherInfoMap = new LinkedHashMap<String, String>();

    /**
     * 重要的组件的信息映射
     */
    private Map<String, ComponentInfo> componentInfoMap = new LinkedHashMap<String, ComponentInfo>();

    public ProductInfo() {
        // empty
    }

    /**
     * 传入的otherInfoMap,componentInfoMap为null时忽略,否则复制其内容.
     */
    public ProductInfo(String productFamily, String name, String description, String release, String version,
                       String branch, String buildNo, Date buildDate, String vendor, Map<String, String> otherInfoMap,
                       Map<String, ComponentInfo> componentInfoMap) {
        super(name, description, release, version, branch, buildNo, buildDate);
        this.productFamily = productFamily;
        this.vendor = vendor;

        if (otherInfoMap != null) {
            this.otherInfoMap.putAll(otherInfoMap);
        }

        if (componentInfoMap != null) {
            this.componentInfoMap.putAll(componentInfoMap);
        }
    }

    /**
     * @return the productFamily
     */
    public String getProductFamily() {
        return productFamily;
    }

    /**
     * @return the vendor
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * 根据key获取附加信息
     */
    public String getValue(String key) {
        return otherInfoMap.get(key);
    }

    /**
     * @return the componentNames
     */
    public String[] getComponentNames() {
        // Names follow the order in which components were put into the LinkedHashMap; the empty
        // product gives an empty array.
        return componentInfoMap.keySet().toArray(new String[0]);
    }

    /**
     * 获取组件信息
     */
    public ComponentInfo getComponentInfo(String componentName) {
        return componentInfoMap.get(componentName);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("=====================================================").append('\n');
        builder.append("#Product ").append(getName()).append(" : ").append('\n');
        builder.append("    product.family=").append(productFamily).append('\n');
        builder.append("    name=").append(getName()).append('\n');
        builder.append("    description=").append(getDescription()).append('\n');
        builder.append("    release=").append(getRelease()).append('\n');
        builder.append("    version=").append(getVersion()).append('\n');
        builder.append("    branch=").append(getBranch()).append('\n');
        builder.append("    build.number=").append(getBuildNo()).append('\n');
        builder.append("    build.fullnumber=").append(getBuildFullNo()).append('\n');
        // date2String returns null for a missing date, and StringBuilder appends that as the text
        // null.
        builder.append("    build.date=").append(date2String(DATE_FORMAT_PATTERN, getBuildDate())).append('\n');
        builder.append("    vendor=").append(vendor).append('\n');
        builder.append("    #other information").append('\n');
        for (String key : otherInfoMap.keySet()) {
            builder.append("    ").append(key).append("=").append(otherInfoMap.get(key)).append('\n');
        }
        for (String componentName : componentInfoMap.keySet()) {
            builder.append("-----------------------------------------------------").append('\n');
            // Each component is rendered through its own toString, with a separator line before
            // every one.
            builder.append(componentInfoMap.get(componentName));
        }
        builder.append("=====================================================").append('\n');
        return builder.toString();
    }

    // -----------------------------------------------------------------
    // 可配置的信息KEY值

    // 空产品,当解析出错的时候,就是用这个空产品
    private static final ProductInfo NULL_PRODUCT = new ProductInfo();

    /**
     * Each of these keys is removed as soon as it is read, so it never shows up again in the
     * extra-information map.
     */
    private static final String PRODUCT_FAMILY_KEY = "product.family";
    private static final String NAME_KEY = "name";
    private static final String DESCRIPTION_KEY = "description";
    private static final String RELEASE_KEY = "release";
    private static final String VERSION_KEY = "version";
    private static final String BRANCH_KEY = "branch";
    private static final String BUILD_NO_KEY = "build.number";
    private static final String BUILD_DATE_KEY = "build.date";

    private static final String VENDOR_KEY = "vendor";

    // 日期格式
    static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * 解析version文件
     */
    public static ProductInfo parse(File versionDir) {
        // Every early return hands back the same shared instance, whose fields are null and whose
        // maps are empty, so callers always get a non-null result.
        if (null == versionDir || !versionDir.exists()) {
            return NULL_PRODUCT;
        }
        File versionFile = new File(versionDir, "version.properties");
        if (!versionFile.exists()) {
            return NULL_PRODUCT;
        }

        // load ignores read errors, so an unreadable file gives an empty Properties and returns
        // here.
        Properties versionProp = load(versionFile);
        if (versionProp.size() == 0) {
            return NULL_PRODUCT;
        }

        // 产品基本信息
        String productFamily = getAndRemove(versionProp, PRODUCT_FAMILY_KEY);
        String name = getAndRemove(versionProp, NAME_KEY);
        String description = getAndRemove(versionProp, DESCRIPTION_KEY);
        String release = getAndRemove(versionProp, RELEASE_KEY);
        String version = getAndRemove(versionProp, VERSION_KEY);
        String branch = getAndRemove(versionProp, BRANCH_KEY);
        String buildNo = getAndRemove(versionProp, BUILD_NO_KEY);
        Date buildDate = null;
        // A malformed build date is printed and left null rather than failing the whole parse. A
        // missing key gives null with no exception, and the key is removed in either case.
        try {
            buildDate = string2Date(DATE_FORMAT_PATTERN, getAndRemove(versionProp, BUILD_DATE_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String vendor = getAndRemove(versionProp, VENDOR_KEY);

        // 其余信息
        Map<String, String> otherInfoMap = new LinkedHashMap<String, String>();
        // Only the keys not taken above remain here. Properties iterates in hash order, not file
        // order, so the LinkedHashMap keeps that hash order.
        for (Object key : versionProp.keySet()) {
            otherInfoMap.put((String) key, versionProp.getProperty((String) key));
        }

        // 组件信息
        Map<String, ComponentInfo> componentInfoMap = new LinkedHashMap<String, ComponentInfo>();
        File componentDir = new File(versionDir, "component");
        if (componentDir.exists()) {
            // Every entry in the directory is read as a properties file, and empty or unreadable
            // ones are skipped. A later file whose name key matches an earlier one replaces it.
            for (File componentFile : componentDir.listFiles()) {
                Properties componentProp = load(componentFile);
                if (componentProp.size() == 0) {
                    continue;
                }
                ComponentInfo component = parseComponent(componentProp);
                componentInfoMap.put(component.getName(), component);
            }
        }
        return new ProductInfo(productFamily, name, description, release, version, branch, buildNo, buildDate, vendor,
                otherInfoMap, componentInfoMap);
    }

    /**
     * 解析组件信息.并不是将属性和值全部读入到内存中,仅仅读入一些重要的信息
     */
    private static ComponentInfo parseComponent(Properties componentProp) {
        String name = getAndRemove(componentProp, NAME_KEY);
        String description = getAndRemove(componentProp, DESCRIPTION_KEY);
        String release = getAndRemove(componentProp, RELEASE_KEY);
        String version = getAndRemove(componentProp, VERSION_KEY);
        String branch = getAndRemove(componentProp, BRANCH_KEY);
        String buildNo = getAndRemove(componentProp, BUILD_NO_KEY);
        // Unlike the product date, a bad component date is not caught here, so its
        // IllegalArgumentException leaves parse.
        Date buildDate = string2Date(DATE_FORMAT_PATTERN, getAndRemove(componentProp, BUILD_DATE_KEY));
        return new ComponentInfo(name, description, release, version, branch, buildNo, buildDate);
    }

    /**
     * Removing the key is what lets parse treat the leftover entries as extra information. For a
     * missing key it returns null and the removal does nothing.
     */
    private static String getAndRemove(Properties prop, String key) {
        String value = prop.getProperty(key);
        prop.remove(key);
        return value;

    }

    /**
     * Any Throwable raised while opening or reading is ignored, so the result may be empty or only
     * partly filled. The stream is closed in finally whenever it was opened.
     */
    private static Properties load(File propertiesFile) {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(propertiesFile);
            prop.load(in);
        } catch (Throwable ignore) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignore) {
            }

        }
        return prop;
    }

    /**
     * Returns null for null input. Otherwise the parse must consume the whole string: text
     * matching the pattern and then followed by ":05" stops the position three characters short of
     * the length and throws.
     */
    private static Date string2Date(String pattern, String timeString) throws IllegalArgumentException {
        if (timeString == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        ParsePosition pos = new ParsePosition(0);
        Date date = dateFormat.parse(timeString, pos);
        if (date == null || pos.getIndex() != timeString.length()) {
            throw new IllegalArgumentException(new ParseException("Unable to parse the date: " + timeString, -1));
        }
        return date;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat instances are not thread-safe.
     */
    static String date2String(String pattern, Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    // 测试
    public static void main(String[] args) {
        // Prints the parse of each directory; one without version.properties prints the empty
        // product's report.
        System.out.println(ProductInfo.parse(new File("D:/test")));
        System.out.println(ProductInfo.parse(new File("D:/test/version")));
    }

}
