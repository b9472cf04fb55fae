/*
 * Carries upgrade text, download URL, app version and force flag.
 */
package com.dravidor.model;

public class Upgrade {

    public String updDesc;
    public String url;
    public String curAppVersion;
    public String forceUpd;         //是否强制升级
}
