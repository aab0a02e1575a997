/*
 * Holds two login prerequisites as plain strings, the server-issued client key and the RSA public
 * key text, with getters and setters only and no parsing or checking.
 */
package com.velnoto.company.model.security;

/**
 * 客户端登录所需信息
 */
public class ClientInfoModel {
    /**
     * 服务器生成的客户端识别码
     */
    private String ClientKey;

    /**
     * RSA公钥，用于密码传输加密
     */
    private String RSAPublicKey;

    //region getters setters
    public String getClientKey() {
        return this.ClientKey;
    }

    public void setClientKey(String value) {
        this.ClientKey = value;
    }

    public String getRSAPublicKey() {
        return this.RSAPublicKey;
    }

    public void setRSAPublicKey(String value) {
        this.RSAPublicKey = value;
    }
    //endregion
}
