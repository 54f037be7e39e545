/*
 * Holds the name, description, release, version, branch, build number and build date of one
 * component as a serializable value. Both constructors only set these fields and the getters
 * return them unchanged. The full build number and the text dump are worked out from the fields
 * each time they are asked for.
 */
package com.allavan.system;

import java.io.Serializable;
import java.util.Date;

/**
 * Name, version and build information of one product component.
 */
public class ComponentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String release;

    private String version;

    private String branch;

    private String buildNo;

    private Date buildDate;

    /**
     * All fields stay null, so getBuildFullNo returns null until a filled instance is used.
     */
    public ComponentInfo() {
        // empty
    }

    public ComponentInfo(String name, String description, String release, String version, String branch,
                         String buildNo, Date buildDate) {
        this.name = name;
        this.description = description;
        this.release = release;
        this.version = version;
        this.branch = branch;
        this.buildNo = buildNo;
        this.buildDate = buildDate;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRelease() {
        return release;
    }

    public String getVersion() {
        return version;
    }

    public String getBranch() {
        return branch;
    }

    public String getBuildNo() {
        return buildNo;
    }

    /**
     * version.buildNo, or null when either is unknown.
     */
    public String getBuildFullNo() {
        // Both parts must be present: version "7.1" with buildNo "203" gives "7.1.203", and either
        // one null gives null.
        if (version == null || buildNo == null) {
            return null;
        }
        return version + "." + buildNo;
    }

    public Date getBuildDate() {
        return buildDate;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // One header line and then one indented "key=value" line per field. A null field prints as
        // "null" because StringBuilder appends null strings that way.
        builder.append("#Component ").append(name).append(" : ").append('\n');
        builder.append("    name=").append(name).append('\n');
        builder.append("    description=").append(description).append('\n');
        builder.append("    release=").append(release).append('\n');
        builder.append("    version=").append(version).append('\n');
        builder.append("    branch=").append(branch).append('\n');
        builder.append("    build.number=").append(buildNo).append('\n');
        builder.append("    build.fullnumber=").append(getBuildFullNo()).append('\n');
        // The date is formatted with ProductInfo's DATE_FORMAT_PATTERN, so the text follows that
        // shared pattern.
        builder.append("    build.date=").append(ProductInfo.date2String(ProductInfo.DATE_FORMAT_PATTERN, buildDate))
                .append('\n');
        return builder.toString();
    }
}
