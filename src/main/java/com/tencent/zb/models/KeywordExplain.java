/*
 * Holds one keyword with its explanation text, an optional explanation image and the product it
 * belongs to, as serializable plain data with getters, setters and toString.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class KeywordExplain implements Serializable {

    public static final String TAG              = "KeywordExplain";
    public static final long   serialVersionUID = -4715812363585251221L;
    public int                 id;
    public String              name;
    public String              explain;
    public String              explainImg;
    public String              product;

    public KeywordExplain() {
    }

    /**
     * Fills four fields through the setters, so any change to a setter also changes construction;
     * explainImg is not a parameter and stays null until setExplainImg is called.
     */
    public KeywordExplain(int id, String name, String explain, String product){
        setId(id);
        setName(name);
        setExplain(explain);
        setProduct(product);
    }

    public String getExplain() {
        return explain;
    }

    public String getExplainImg() {
        return explainImg;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProduct() {
        return product;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setExplainImg(String explainImg) {
        this.explainImg = explainImg;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The parameter is called product but the value goes to name, not to the product field.
     */
    public void setName(String product) {
        this.name = product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "KeywordExplain [id=" + id + ", name=" + name + ", explain=" + explain + ", explainImg="
                + explainImg + ", product=" + product + "]";
    }
}
