// Stand-in for the push SDK's action registry (see UAirship): named entries with the predicate that decides whether
// an action may run.
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {
    public interface Predicate {
        boolean apply(ActionArguments arguments);
    }

    public static class Entry {
        private Predicate predicate;

        public void setPredicate(Predicate predicate) {
            this.predicate = predicate;
        }

        public boolean accepts(ActionArguments arguments) {
            return predicate == null || predicate.apply(arguments);
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public synchronized Entry getEntry(String name) {
        Entry entry = entries.get(name);
        if (entry == null) {
            entry = new Entry();
            entries.put(name, entry);
        }
        return entry;
    }
}
