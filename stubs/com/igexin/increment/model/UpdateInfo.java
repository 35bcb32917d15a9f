// Stand-in for the Getui increment-update SDK (not served by any registry): UpdateInfo, the facts of
// one app update that IncrementActivity fills in; the getters serve the other increment stand-ins.
package com.igexin.increment.model;

public class UpdateInfo {

    private String name;
    private String appIcon;
    private long diffSize;
    private long fullSize;
    private String versionName;
    private String description;
    private int versionCode;
    private String packageName;
    private String updateType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public long getDiffSize() {
        return diffSize;
    }

    public void setDiffSize(long diffSize) {
        this.diffSize = diffSize;
    }

    public long getFullSize() {
        return fullSize;
    }

    public void setFullSize(long fullSize) {
        this.fullSize = fullSize;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
