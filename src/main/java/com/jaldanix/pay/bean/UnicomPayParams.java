/*
 * Plain holder for four text settings (soft code, keys, company name and game name), with getters,
 * setters and a toString that prints all four.
 */
package com.jaldanix.pay.bean;

public class UnicomPayParams {

    /**
     * A constant separate from the softCode field; nothing here assigns it to that field, which
     * starts as null.
     */
    public final static String SOFT_CODE = "U001";

    private String softCode;
    private String keys;
    // 公司名称
    private String company;
    // 游戏名称
    private String gameName;

    public String getSoftCode() {
        return softCode;
    }

    public void setSoftCode(String softCode) {
        this.softCode = softCode;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    @Override
    public String toString() {
        return "UnicomPayParams{" +
                "softCode='" + softCode + '\'' +
                ", keys='" + keys + '\'' +
                ", company='" + company + '\'' +
                ", gameName='" + gameName + '\'' +
                '}';
    }
}
