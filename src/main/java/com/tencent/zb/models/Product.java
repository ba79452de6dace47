/*
 * Describes one product as serializable plain data: id, product, package prefix, name and tags,
 * filled either field by field or in one go through the five-argument constructor.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class Product implements Serializable {

    public static final String TAG              = "Product";
    public static final long   serialVersionUID = -4715812363585251221L;
    public int                 id;
    public String              product;
    public String              pkgPrefix;
    public String              name;
    public String              tags;

    public Product() {
    }

    /**
     * Assigns the fields directly rather than through the setters, so logic added to a setter is
     * not applied here.
     */
    public Product(int id, String product, String pkgPrefix, String name, String tags) {
        this.id = id;
        this.product = product;
        this.pkgPrefix = pkgPrefix;
        this.name = name;
        this.tags = tags;
    }

    /**
     * 产品ID
     */
    public long getId() {
        // The field is int but the getter returns long, so the value is widened, e.g. 7 comes back
        // as 7L, while setId still takes an int.
        return id;
    }

    /**
     * 产品名称
     */
    public String getName() {
        return name;
    }

    /**
     * 产品包前缀
     */
    public String getPkgPrefix() {
        return pkgPrefix;
    }

    /**
     * 当前产品
     */
    public String getProduct() {
        return product;
    }

    /**
     * 产品标签
     */
    public String getTags() {
        return tags;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkgPrefix(String pkgPrefix) {
        this.pkgPrefix = pkgPrefix;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "id: " + id + ", product: " + product + ", pkgPrefix: " + pkgPrefix + ", name: " + name
                + ". tags:" + tags;
    }
}
