/*
 * Ranks six groups by integer priority, 1 highest, and compares two groups by it.
 */
package com.lordalio.user.management.enums;

public enum GroupEnum {

    ROOT(1),
    ADMINISTRATOR(2),
    MANAGER(3),
    OPERATOR(4),
    USER(5),
    VIEW_ONLY(6);

    private int priority;

    GroupEnum(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Enum constants are shared singletons, so this changes the priority everywhere.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    // A lower priority value means a higher role; equal roles count as greater
    public boolean hasGreaterRole(GroupEnum otherRole) {
        // A null role ranks below every group.
        if (otherRole == null) {
            return true;
        }

        // Example: ADMINISTRATOR(2) against MANAGER(3) gives 2 <= 3, true.
        if (this.getPriority() <= otherRole.getPriority()) {
            return true;
        }
        return false;
    }
}
