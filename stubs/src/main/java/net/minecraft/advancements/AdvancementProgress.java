package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Minecraft's advancement progress: which criteria one player has met. */
public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    /** Done once every criterion is met. */
    public boolean isDone() {
        return !criteria.isEmpty() && completed.containsAll(criteria);
    }

    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && completed.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return completed.remove(criterion);
    }

    public Iterable<String> getCompletedCriteria() {
        return completed;
    }
}
