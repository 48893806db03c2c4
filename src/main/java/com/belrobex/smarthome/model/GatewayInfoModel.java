package com.belrobex.smarthome.model;

/**
 * One stored gateway pairing (a row of tbl_users): user name, password as hex, gateway id
 * (the credential as hex) and the gateway's name.
 */
public class GatewayInfoModel {
    private String userName;
    private String pwd;
    private String gatewayid;
    private String gatewayName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getGatewayid() {
        return gatewayid;
    }

    public void setGatewayid(String gatewayid) {
        this.gatewayid = gatewayid;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

}
