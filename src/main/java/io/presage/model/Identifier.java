/*
 * Holds the "id" entry of a map, converted by ValueConverter. A null map leaves the identifier
 * null.
 */
package io.presage.model;

import io.presage.utils.ValueConverter;

import java.util.Map;

public final class Identifier {
    private String identifier;

    public Identifier(Map map) {
        if (map != null) {
            this.identifier = ValueConverter.convert(map.get("id"));
        }
    }

    public final String getIdentifier() {
        return this.identifier;
    }
}
