/*
 * Describes one gift claim record as serializable plain data: twelve public fields with the labels
 * above them, a no-argument constructor, one getter and one setter per field, and a toString that
 * joins all twelve. Nothing converts or checks values, so createdAt stays the text it was given,
 * and state and giftKind are bare ints that this class does not interpret.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class GiftHistory implements Serializable {

    /**
     * Same serialVersionUID value as Gift and the other models; it must stay fixed for previously
     * serialized records to deserialize.
     */
    public static final long serialVersionUID = -4715812363585251221L;
    // 礼品ID
    public long              giftId;
    // 礼品名称
    public String            giftName;
    // 礼品种类
    public int               giftKind;
    // 使用的积分
    public long              usedIntegral;
    // 领取数量
    public long              amount;
    // 领取时间
    public String            createdAt;
    // 礼品图片
    public String            imageSrc;
    // 详细信息
    public String            detail;
    // 礼品状态
    public int               state;
    // 接收人
    public String            recipient;
    // 联系号码
    public String            phoneNo;
    // 地址
    public String            address;

    /**
     * The explicit empty constructor leaves every String null and every number 0 until the setters
     * or public fields are written.
     */
    public GiftHistory() {
    }

    public String getAddress() {
        return address;
    }

    public long getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Returns a long, while Gift.id and Gift.setId use int, so copying this id into a Gift needs a
     * narrowing cast.
     */
    public long getGiftId() {
        return giftId;
    }

    public int getGiftKind() {
        return giftKind;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getRecipient() {
        return recipient;
    }

    public int getState() {
        return state;
    }

    public long getUsedIntegral() {
        return usedIntegral;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public void setGiftKind(int giftKind) {
        this.giftKind = giftKind;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUsedIntegral(long usedIntegral) {
        this.usedIntegral = usedIntegral;
    }

    @Override
    public String toString() {
        // Prints every field, including recipient, phoneNo and address, so anything this string is
        // written to receives those values too.
        return "GiftHistory{" + "giftId=" + giftId + ", giftName='" + giftName + '\''
                + ", giftKind=" + giftKind + ", usedIntegral=" + usedIntegral + ", amount="
                + amount + ", createdAt='" + createdAt + '\'' + ", imageSrc='" + imageSrc + '\''
                + ", detail='" + detail + '\'' + ", state=" + state + ", recipient='" + recipient
                + '\'' + ", phoneNo='" + phoneNo + '\'' + ", address='" + address + '\'' + '}';
    }

}
