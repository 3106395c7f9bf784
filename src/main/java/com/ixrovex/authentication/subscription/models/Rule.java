package com.ixrovex.authentication.subscription.models;

/**
 * An access rule of the product (free, register or premium) with the number of such articles a reader may open
 * before the wall (Gson model).
 */
public class Rule {
    public enum Type {FREE, REGISTER, PREMIUM}

    private String type;
    private int count;
    private Type ruleType;

    public String getType() {
        return type == null ? "" : type;
    }

    public void setRuleType(Type ruleType) {
        this.ruleType = ruleType;
    }

    public Type getRuleType() {
        return ruleType;
    }

    public int getCount() {
        return count;
    }
}
