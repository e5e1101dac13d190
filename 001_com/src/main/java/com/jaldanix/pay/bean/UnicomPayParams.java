/*
 * Plain holder of four string parameters, softCode, keys, company and gameName, with setters,
 * getters and a toString that prints each of them.
 */
package com.jaldanix.pay.bean;

public class UnicomPayParams {

    /**
     * The class itself never reads this constant; the company field is set only through
     * setCompany.
     */
    public static final String COMPANY_ID = "U001";

    private String softCode;
    private String keys;
    private String company;
    private String gameName;

    public String getCompany() {
        return company;
    }

    public String getGameName() {
        return gameName;
    }

    public String getSoftCode() {
        return softCode;
    }

    public String getKeys() {
        return keys;
    }

    public void setSoftCode(String softCode) {
        this.softCode = softCode;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setCompany(String company) {
        this.company = company;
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
