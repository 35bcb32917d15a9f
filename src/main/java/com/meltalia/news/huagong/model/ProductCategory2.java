package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A site (product group) of the news tab's product picker. id = siteId, name = siteName,
 * key = sortLetter (the pinyin initial the sites are sorted and grouped by).
 * Two groups are equal when their site ids are, so lists can be kept free of duplicates
 * with contains().
 */
public class ProductCategory2 implements Serializable {

    private String siteId;
    private String siteName;
    private String sortLetter;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getName() {
        return siteName;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getKey() {
        return sortLetter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductCategory2)) {
            return false;
        }
        String otherId = ((ProductCategory2) o).siteId;
        return siteId == null ? otherId == null : siteId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return siteId == null ? 0 : siteId.hashCode();
    }
}
