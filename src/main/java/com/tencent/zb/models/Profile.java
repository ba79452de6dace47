/*
 * Holds a user's profile as serializable plain data: twelve labelled public fields, a no-argument
 * constructor, one getter and setter per field, and a toString that prints all of them. No field
 * is validated or formatted; birthday, phoneNo and idCard are kept as the strings given, and sex,
 * profession and the credit verification fields are bare ints whose codes this class does not
 * interpret.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class Profile implements Serializable {

    public static final String TAG              = "Profile";

    /**
     * Same serialVersionUID value as Gift and other models; keep it fixed so stored or passed
     * Profile objects still deserialize.
     */
    public static final long   serialVersionUID = -4715812363585251221L;

    // 用户qq号码
    public String              uin;
    // QQ昵称
    public String              nickName;
    // 用户真实姓名
    public String              realName;
    // 用户性别
    public int                 sex;
    // 出生日期
    public String              birthday;
    // 手机号
    public String              phoneNo;
    // 职业
    public int                 profession;
    // 身份证号码
    public String              idCard;
    // 邮寄地址
    public String              address;
    // 用户RTX
    public String              rtx;
    // 用户征信验证状态
    public int                 creditVerifyStatus;
    // 用户征信验证次数
    public int                 creditVerifyTimes;

    /**
     * Leaves every String null and every int 0 until set, so callers reading a fresh Profile must
     * handle those values.
     */
    public Profile() {
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCreditVerifyStatus() {
        return creditVerifyStatus;
    }

    public int getCreditVerifyTimes() {
        return creditVerifyTimes;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getProfession() {
        return profession;
    }

    public String getRealName() {
        return realName;
    }

    public String getRtx() {
        return rtx;
    }

    public int getSex() {
        return sex;
    }

    /**
     * uin is a String here, whereas IntegralHistory keeps it as long and ReportCollect as int, so
     * comparing or copying it across those models needs parsing or formatting.
     */
    public String getUin() {
        return uin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCreditVerifyStatus(int creditVerifyStatus) {
        this.creditVerifyStatus = creditVerifyStatus;
    }

    public void setCreditVerifyTimes(int creditVerifyTimes) {
        this.creditVerifyTimes = creditVerifyTimes;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setProfession(int profession) {
        this.profession = profession;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRtx(String rtx) {
        this.rtx = rtx;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    @Override
    public String toString() {
        // The result contains realName, phoneNo, idCard and address along with the other fields,
        // so it carries them wherever it is written.
        return "Profile{" + "uin=" + uin + ", nickName='" + nickName + '\'' + ", realName='"
                + realName + '\'' + ", sex=" + sex + ", birthday='" + birthday + '\''
                + ", phoneNo='" + phoneNo + '\'' + ", profession=" + profession + ", idCard='"
                + idCard + '\'' + ", address='" + address + '\'' + ", rtx='" + rtx + '\''
                + ", creditVerifyStatus=" + creditVerifyStatus + ", creditVerifyTimes="
                + creditVerifyTimes + '}';
    }
}
