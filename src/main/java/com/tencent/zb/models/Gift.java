/*
 * Holds one gift as plain data: public fields with matching getters and setters, no validation and
 * no logic linking fields, and a toString that prints all nine instance fields. Because it
 * implements Serializable with an explicit serialVersionUID, every non-static field is part of the
 * serialized form, so renaming, retyping or removing a field changes what earlier serialized gifts
 * can be read back as.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class Gift implements Serializable {

    public static final String TAG = "Gift";
    /**
     * The same serialVersionUID value is declared in several model classes here; keep it unchanged
     * while serialized Gift objects must still be read back.
     */
    public static final long serialVersionUID = -4715812363585251221L;
    public int               id;
    public String            name;
    public String            imgSrc;
    /**
     * The amount and count fields are long while id, kind and the weekly count are int; setters
     * store whatever they get, so a usedCnt above totalCnt or a negative value is not rejected.
     */
    public long              integration;
    public long              totalCnt;
    public long              usedCnt;
    public int               needCheckCredit;
    public int               kind;
    public int               exchangeCntThisWeek;

    public int getExchangeCntThisWeek() {
        return exchangeCntThisWeek;
    }

    public int getId() {
        return id;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public long getIntegration() {
        return integration;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public int getNeedCheckCredit() {
        return needCheckCredit;
    }

    public long getTotalCnt() {
        return totalCnt;
    }

    public long getUsedCnt() {
        return usedCnt;
    }

    public void setExchangeCntThisWeek(int exchangeCntThisWeek) {
        this.exchangeCntThisWeek = exchangeCntThisWeek;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public void setIntegration(long integration) {
        this.integration = integration;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedCheckCredit(int needCheckCredit) {
        this.needCheckCredit = needCheckCredit;
    }

    public void setTotalCnt(long totalCnt) {
        this.totalCnt = totalCnt;
    }

    public void setUsedCnt(long usedCnt) {
        this.usedCnt = usedCnt;
    }

    @Override
    public String toString() {
        return "Gift{" + "id=" + id + ", name='" + name + '\'' + ", imgSrc='" + imgSrc + '\''
                + ", integration=" + integration + ", totalCnt=" + totalCnt + ", usedCnt="
                + usedCnt + ", needCheckCredit=" + needCheckCredit + ", kind=" + kind
                + ", exchangeCntThisWeek=" + exchangeCntThisWeek + '}';
    }

}
