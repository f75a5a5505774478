/*
 * Maps each time unit to a fixed integer code stored in the database, and maps a code back to its
 * unit.
 */
package com.dalrolio.web.imquit.dto.json.model.data;

public enum ETimeUnit {
    minute(1),
    hour(2),
    day(3),
    week(4);

    private final int dbValue;

    private ETimeUnit(int dbValue) {
        this.dbValue = dbValue;
    }

    public int getDbValue() {
        return dbValue;
    }

    /**
     * Scans all four constants in order. An unknown code, such as 0 or 5, throws a
     * RuntimeException instead of returning null.
     */
    public static ETimeUnit fromDbValue(int dbValue) {
        for (ETimeUnit timeUnit : ETimeUnit.values()) {
            if (timeUnit.getDbValue() == dbValue) {
                return timeUnit;
            }
        }
        // not likely to happen case
        throw new RuntimeException("Cannot find TimeUnit enum for dbValue " + dbValue);
    }
}
