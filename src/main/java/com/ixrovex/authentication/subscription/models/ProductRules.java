package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's access rules (Gson model).
 */
public class ProductRules {
    private List<Rule> rules;

    public List<Rule> getRules() {
        return rules == null ? new ArrayList<Rule>() : rules;
    }
}
