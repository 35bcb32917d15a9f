// Stand-in for the Getui increment-update SDK (not served by any registry): DownloadTask, as
// IncrementActivity builds and reads it (url, name, icon).
package com.igexin.increment.model;

public class DownloadTask {

    private final String url;
    private final String name;
    private final String icon;

    public DownloadTask(String url, String name, String icon) {
        this.url = url;
        this.name = name;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
