/*
 * Describes a downloadable module with its version, size and checksum.
 */
package com.dravidor.model;

import java.io.Serializable;

public class ModuleItem implements Serializable {

    public String moduleId;
    public String version;
    public int size;
    public String modelCode;
    public String download;
    public String packagename;
    public String launchclass;
    public String md5;

    /**
     * Builds modelCode_version.apk, so "m" and "2" give "m_2.apk".
     */
    public String getFileName() {
        return modelCode + "_" + version + ".apk";
    }
}
