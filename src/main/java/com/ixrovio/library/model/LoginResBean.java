/*
 * The answer is read-only: there are no setters, and errorCode and errorMsg come from BaseBean.
 */
package com.ixrovio.library.model;

/**
 * The answer to login and registration: the user, the token and the account's defaults.
 */
public class LoginResBean extends BaseBean {

    private ProfileBean user;
    /**
     * token, domainID, imDomain and both gold defaults have matching setters on ProfileBean, where
     * the own profile keeps them.
     */
    private String token;
    private String domainID;
    private String imDomain;
    private int configDefaultGold;
    private int configDefaultAndroidGold;

    public ProfileBean getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getDomainID() {
        return domainID;
    }

    public String getImDomain() {
        return imDomain;
    }

    public int getConfigDefaultGold() {
        return configDefaultGold;
    }

    public int getConfigDefaultAndroidGold() {
        return configDefaultAndroidGold;
    }
}
