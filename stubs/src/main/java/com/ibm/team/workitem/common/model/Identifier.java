/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.Objects;

/**
 * The id of a state, resolution, workflow action or enumeration literal. The string identifier is
 * the id as declared; the scoped identifier is the id within its scope, which is the same except
 * for resolutions declared as {@code r<digits>}, whose scoped identifier is the digits alone.
 * Equal when type and scoped identifier are equal.
 */
public final class Identifier<T> {

    private final Class<T> type;
    private final String stringIdentifier;
    private final String scopedIdentifier;

    private Identifier(Class<T> type, String stringIdentifier, String scopedIdentifier) {
        this.type = type;
        this.stringIdentifier = stringIdentifier;
        this.scopedIdentifier = scopedIdentifier;
    }

    public static <T> Identifier<T> create(Class<T> type, String id) {
        Objects.requireNonNull(id, "id");
        String scoped = id;
        if (type == IResolution.class && id.matches("r\\d+")) {
            scoped = id.substring(1);
        }
        return new Identifier<>(type, id, scoped);
    }

    public String getStringIdentifier() {
        return stringIdentifier;
    }

    public String getScopedIdentifier() {
        return scopedIdentifier;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Identifier)) {
            return false;
        }
        Identifier<?> that = (Identifier<?>) other;
        return type == that.type && scopedIdentifier.equals(that.scopedIdentifier);
    }

    @Override
    public int hashCode() {
        return scopedIdentifier.hashCode();
    }

    @Override
    public String toString() {
        return stringIdentifier;
    }
}
