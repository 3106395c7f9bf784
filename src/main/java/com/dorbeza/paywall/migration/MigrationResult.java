package com.dorbeza.paywall.migration;

/**
 * The signed-in user as the older version of the app left it (files/subscription.json).
 */
public class MigrationResult {

    public User user;

    public static class User {
        public String display_name;
        public String email;
        public String ssor_id;
        public Subscription subscription;
    }

    public static class Subscription {
        public long expiration_date;
        public String[] subscription_levels;
    }
}
