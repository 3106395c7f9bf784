/*
 * Holds the targeting values for one ad request: a content URL, two shapes of custom key/value
 * targets, excluded categories, child-directed and family flags, a publisher-provided ID, a
 * request agent, a birthday and a gender. Setters store the references they are given, and getters
 * return them unchanged, so a caller that shares a list or map sees its later edits here. Only the
 * exclusion list starts non-null; every other field stays null until its setter runs.
 */
package com.evrerel.adsinf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom targeting parameters for an ad request,
 * e.g. content url, age, gender etc.
 */
public class AdRequestTargets {

    private String contentUrl;
    /**
     * Targets with one value per key; customTargetsMap below holds several values per key, and the
     * two maps are stored independently of each other.
     */
    private Map<String, String> simpleCustomTargetsMap;
    private Map<String, List<String>> customTargetsMap;
    /**
     * Starts as an empty list so it can be read before any setter runs; the setter may replace it
     * with any list, including null.
     */
    private List<String> categoryExclusionList = new ArrayList<>();
    /**
     * Null means the flag was never set, which is a third state next to TRUE and FALSE.
     */
    private ChildDirected childDirectedTreatment;
    private String publisherProvidedId; // Publisher Provided Identifier (PPID)
    private String requestAgent;
    private FamilySetting isDesignedForFamilies;
    private Birthday birthday;
    private Gender gender;

    public Birthday getBirthday() {
        return birthday;
    }

    public List<String> getCategoryExclusionList() {
        return categoryExclusionList;
    }

    public ChildDirected getChildDirectedTreatment() {
        return childDirectedTreatment;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Map<String, List<String>> getCustomTargetsMap() {
        return customTargetsMap;
    }

    public Gender getGender() {
        return gender;
    }

    public FamilySetting getIsDesignedForFamilies() {
        return isDesignedForFamilies;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public Map<String, String> getSimpleCustomTargetsMap() {
        return simpleCustomTargetsMap;
    }

    /**
     * Takes its arguments in month, date, year order and stores them without checks, so
     * setBirthday(2, 30, 1990) keeps a February 30 exactly as given.
     */
    public void setBirthday(int month, int date, int year) {
        this.birthday = new Birthday(month, date, year);
    }

    public void setCategoryExclusionList(List<String> categoryExclusionList) {
        this.categoryExclusionList = categoryExclusionList;
    }

    public void setChildDirectedTreatment(ChildDirected childDirectedTreatment) {
        this.childDirectedTreatment = childDirectedTreatment;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setCustomTargetsMap(Map<String, List<String>> customTargetsMap) {
        this.customTargetsMap = customTargetsMap;
    }

    public void setDesignedForFamilies(FamilySetting isDesignedForFamilies) {
        this.isDesignedForFamilies = isDesignedForFamilies;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setPublisherProvidedId(String publisherProvidedId) {
        this.publisherProvidedId = publisherProvidedId;
    }

    public void setRequestAgent(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public void setSimpleCustomTargetsMap(Map<String, String> simpleCustomTargetsMap) {
        this.simpleCustomTargetsMap = simpleCustomTargetsMap;
    }

    /**
     * Non-static inner class, so each Birthday holds a reference to its enclosing
     * AdRequestTargets. Its fields are package-private and it has no setters.
     */
    public class Birthday {

        int month;
        int date;
        int year;

        public Birthday(int month, int date, int year) {
            this.month = month;
            this.date = date;
            this.year = year;
        }

        public int getDate() {
            return date;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

    }

    public enum Gender {
        MALE,
        FEMALE,
        UNKNOWN
    }

    /**
     * Whether the ad request should be treated as directed at children.
     */
    public enum ChildDirected {
        TRUE,
        FALSE
    }

    /**
     * Whether the app is designed for families.
     */
    public enum FamilySetting {
        TRUE,
        FALSE
    }
}
