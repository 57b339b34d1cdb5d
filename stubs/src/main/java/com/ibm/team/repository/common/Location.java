/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common;

import java.net.URI;

import hoststub.links.ItemLocations;

/**
 * The location of an item given by its URI. Item URIs of the stand-in have the form
 * {@code http://localhost:<port>/host/resource/<item type name>/<key>}, where the key is the numeric
 * id of a work item or attachment and the item id of any other item. Any other URI is a location
 * outside the repository: it has no item type and names no stored item.
 */
public final class Location {

    private final URI uri;
    private final String typeName;
    private final String key;

    private Location(URI uri, String typeName, String key) {
        this.uri = uri;
        this.typeName = typeName;
        this.key = key;
    }

    /** The location of a URI; a TeamRepositoryException for a null or relative URI. */
    public static Location location(URI uri) throws TeamRepositoryException {
        if (uri == null || !uri.isAbsolute()) {
            throw new TeamRepositoryException("Not an absolute location: " + uri);
        }
        String[] parts = ItemLocations.parse(uri);
        return new Location(uri, parts == null ? null : parts[0], parts == null ? null : parts[1]);
    }

    public URI toAbsoluteUri() {
        return uri;
    }

    /** The type of the item the URI names; null for a URI outside the repository. */
    public IItemType getItemType() {
        return typeName == null ? null : ItemLocations.itemType(typeName, key);
    }

    /** The stored item the URI names; null when none is stored (stand-in lookup). */
    public IItemHandle getStoredItem() {
        return typeName == null ? null : ItemLocations.find(typeName, key);
    }
}
