/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common;

/** How line ends of stored content are treated. */
public enum LineDelimiter {
    LINE_DELIMITER_NONE
}
