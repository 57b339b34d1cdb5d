/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common;

public interface IProcessConfigurationElement {

    /** The element name without a namespace prefix. */
    String getName();

    IProcessConfigurationElement[] getChildren();

    /** The text content of the element, or null when it has none. */
    String getCharacterData();

    /** The attribute value, or null when the attribute is absent. */
    String getAttribute(String name);
}
