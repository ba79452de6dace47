package com.tencent.zb.models.home;

/**
 * A banner of the home page: image url, description and the detail page it opens.
 */
public class CrowdBanner {

    public int id;
    public int platform;
    public String banner;
    public String description;
    public String detail;

    public void setId(int id) {
        this.id = id;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
