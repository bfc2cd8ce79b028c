/*
 * A flat container holds a user's profile: plain fields with getters, and setters only for what
 * the app changes locally (photo, region, like, block, favorite, gold defaults and session
 * values). update sets any int, long or String field by its name from text. Numbers start at 0 and
 * objects at null, so an unfilled profile has id 0. Being Serializable, it can be written by Java
 * serialization together with its pictures list, whose Picture elements are Serializable too.
 */
package com.ixrovio.library.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * A user's profile as the server sends it; the own profile also keeps the session's token and
 * credentials.
 */
public class ProfileBean implements Serializable {
    /**
     * FilterBean keys its saved filter on this id of the own profile, so each signed-in user keeps
     * a separate filter.
     */
    private long id;
    private String email;
    private String userName;
    private String gender;
    private int age;
    private String birthday;
    private String mainPhoto;
    private int gold;
    private String religion;
    private String religiousServiceCycle;
    private String religionBranch;
    private String religionIntroduce;
    private String height;
    private String bodyType;
    private String ethnicity;
    private String education;
    private String maritalStatus;
    private String filterGender;
    private String filterMinAge;
    private String filterMaxAge;
    /**
     * These saved filter region ids are separate from country, state and city below; those hold
     * the user's own region and can be changed through setters.
     */
    private long filterCountry;
    private long filterState;
    private long filterCity;
    private String introduce;
    private long country;
    private long state;
    private long city;
    /**
     * getPictures returns this list itself, not a copy, so changes made by the caller show in the
     * profile.
     */
    private List<PicturesBean.Picture> pictures;
    private int userStatus;
    private int userSystemStatus;
    private int verification;
    private int likedByMe;
    private String blockedByMe;
    private VerifyBean identityVerification;
    /**
     * Both gold defaults and the session values below mirror the same-named values of LoginResBean
     * and have setters so they can be copied onto the own profile.
     */
    private int configDefaultGold;
    private int configDefaultAndroidGold;
    private boolean open;
    private int visitNumber;
    private int favoriteByMe;
    private String token;
    private String domainID;
    private String imDomain;
    private String password;
    private String randomStr;

    /**
     * Sets the field of that name from its text form, as the app sends it to the server.
     */
    public void update(String field, String value) {
        // getDeclaredField finds only fields declared here, by exact name. The call runs inside
        // ProfileBean, so private fields are reachable without setAccessible.
        try {
            Field f = ProfileBean.class.getDeclaredField(field);
            Class<?> type = f.getType();
            // int and long values are parsed and Strings are set as given: update("age", "31")
            // sets age to 31, and update("country", "12") sets country to 12L. Fields of other
            // types, such as open, pictures or identityVerification, are left unchanged without
            // error. Text that is not a number throws NumberFormatException out of update.
            if (type == int.class) f.setInt(this, Integer.parseInt(value));
            else if (type == long.class) f.setLong(this, Long.parseLong(value));
            else if (type == String.class) f.set(this, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // An unknown field name fails with an IllegalArgumentException whose message is that
            // name.
            throw new IllegalArgumentException(field, e);
        }
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public int getGold() {
        return gold;
    }

    public String getReligion() {
        return religion;
    }

    public String getReligiousServiceCycle() {
        return religiousServiceCycle;
    }

    public String getReligionBranch() {
        return religionBranch;
    }

    public String getReligionIntroduce() {
        return religionIntroduce;
    }

    public String getHeight() {
        return height;
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getEducation() {
        return education;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getFilterGender() {
        return filterGender;
    }

    public String getFilterMinAge() {
        return filterMinAge;
    }

    public String getFilterMaxAge() {
        return filterMaxAge;
    }

    public long getFilterCountry() {
        return filterCountry;
    }

    public long getFilterState() {
        return filterState;
    }

    public long getFilterCity() {
        return filterCity;
    }

    public String getIntroduce() {
        return introduce;
    }

    public long getCountry() {
        return country;
    }

    public void setCountry(long country) {
        this.country = country;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public long getCity() {
        return city;
    }

    public void setCity(long city) {
        this.city = city;
    }

    public List<PicturesBean.Picture> getPictures() {
        return pictures;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public int getUserSystemStatus() {
        return userSystemStatus;
    }

    public int getVerification() {
        return verification;
    }

    public int getLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(int likedByMe) {
        this.likedByMe = likedByMe;
    }

    public String getBlockedByMe() {
        return blockedByMe;
    }

    public void setBlockedByMe(String blockedByMe) {
        this.blockedByMe = blockedByMe;
    }

    public VerifyBean getIdentityVerification() {
        return identityVerification;
    }

    public int getConfigDefaultGold() {
        return configDefaultGold;
    }

    public void setConfigDefaultGold(int configDefaultGold) {
        this.configDefaultGold = configDefaultGold;
    }

    public int getConfigDefaultAndroidGold() {
        return configDefaultAndroidGold;
    }

    public void setConfigDefaultAndroidGold(int configDefaultAndroidGold) {
        this.configDefaultAndroidGold = configDefaultAndroidGold;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getVisitNumber() {
        return visitNumber;
    }

    public void setFavoriteByMe(int favoriteByMe) {
        this.favoriteByMe = favoriteByMe;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomainID() {
        return domainID;
    }

    public void setDomainID(String domainID) {
        this.domainID = domainID;
    }

    public String getImDomain() {
        return imDomain;
    }

    public void setImDomain(String imDomain) {
        this.imDomain = imDomain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }
}
