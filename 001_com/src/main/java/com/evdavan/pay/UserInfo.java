/*
 * Mutable pair of user id and token that PaySdk creates in setUserInfo and discards when the token
 * is reported invalid; until they are set, the id is 0 and the token is null.
 */
package com.evdavan.pay;

/**
 * 游戏的用户信息
 */
public class UserInfo {

    private long userId;
    private String token;

    /**
     * 设置用户ID
     */
    public void setUserId(long uid){
        this.userId = uid;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * 设置用户口令
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", userToken='" + token + '\'' +
                '}';
    }
}
