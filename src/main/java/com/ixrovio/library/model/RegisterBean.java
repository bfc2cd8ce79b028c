/*
 * Collects the sign-up answers in one shared object. Each page writes its fields through the
 * setters, or assigns gender and age directly, and whatever sends the profile reads them back
 * through the getters. The object sits in a static field, so every page sees the same answers
 * until clear() swaps in a fresh one. A region id stays -1 until its setter is called, which lets
 * a reader tell an unpicked region from a picked one.
 */
package com.ixrovio.library.model;

/**
 * What the sign-up pages gather, sent as the new profile (field names as the server's profile;
 * region ids are -1 when not picked). One instance for the whole sign-up.
 */
public class RegisterBean {

    /**
     * Created when the class loads, so getInstance() never returns null; clear() replaces this
     * object rather than resetting its fields.
     */
    private static RegisterBean instance = new RegisterBean();

    /**
     * Public and with no setter, so pages assign gender directly; like age, it starts at 0.
     */
    public int gender;
    public int age;
    private String filterGender;
    private String nickname;
    private String mainPhoto;
    private String email;
    private String password;
    private String religion;
    private String maritalStatus;
    private String religiousServiceCycle;
    private String religionBranch;
    private String religionIntroduce;
    private String latitude;
    private String longitude;
    /**
     * Backs getCountryId and setCountryId and stays -1 until a country is picked; state and city
     * follow the same rule.
     */
    private long country = -1;
    private String countryName;
    private long state = -1;
    private String stateName;
    private long city = -1;
    private String cityName;

    public static RegisterBean getInstance() {
        return instance;
    }

    /** Forgets everything, for the next sign-up. */
    public static void clear() {
        // This makes a new object rather than resetting the old one. A reference taken from
        // getInstance() before this call still holds the old answers, so fetch the instance again
        // afterwards.
        instance = new RegisterBean();
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getReligiousServiceCycle() {
        return religiousServiceCycle;
    }

    public void setReligiousServiceCycle(String religiousServiceCycle) {
        this.religiousServiceCycle = religiousServiceCycle;
    }

    public String getReligionBranch() {
        return religionBranch;
    }

    public void setReligionBranch(String religionBranch) {
        this.religionBranch = religionBranch;
    }

    public void setReligionIntroduce(String religionIntroduce) {
        this.religionIntroduce = religionIntroduce;
    }

    /**
     * Latitude and longitude are kept as the text given, with no parsing or range check.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getCountryId() {
        return country;
    }

    public void setCountryId(long countryId) {
        this.country = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public long getStateId() {
        return state;
    }

    public void setStateId(long stateId) {
        this.state = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getCityId() {
        return city;
    }

    public void setCityId(long cityId) {
        this.city = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
