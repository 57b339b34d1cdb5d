/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common;

/** Item id of the stand-in. */
public final class UUID {

    private final String value;

    private UUID(String value) {
        this.value = value;
    }

    public static UUID generate() {
        return new UUID("_" + java.util.UUID.randomUUID().toString().replace("-", ""));
    }

    public static UUID valueOf(String value) {
        return new UUID(value);
    }

    public String getUuidValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UUID && ((UUID) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
