/*
 * Holds the userid, account and password fields, each tagged with its @Param name; they can only
 * be set, as the class has no getters.
 */
package net.galnenia.sms.feibi.api;

import net.galnenia.nest.restful.Param;

/**
 * 飞比短信接口的账号参数, 每个请求都带上
 */
public abstract class FeiBiSmsBaseApi {
    @Param("userid")
    private String userId;
    @Param("account")
    private String account;
    @Param("password")
    private String password;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
