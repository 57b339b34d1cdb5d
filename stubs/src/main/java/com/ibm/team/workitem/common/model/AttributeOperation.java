/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

/** The operations of an attribute expression in a work item query (evaluated by the query service). */
public enum AttributeOperation {
    AFTER,
    APPROVED_BY,
    AUTHORED_BY,
    BEFORE,
    CONTAINING,
    CONTAINS,
    ENDS_WITH,
    EQUALS,
    /** Whether the attribute has a value; the expression value is null. */
    EXISTS,
    GREATER,
    GREATER_OR_EQUALS,
    GREATER_OR_EQUALS_PLAIN,
    GREATER_PLAIN,
    INVOLVES,
    IN_CATEGORY,
    LINK_EXISTS,
    LINK_NOT_EXISTS,
    MATCHES,
    NOT_CONTAINING,
    NOT_CONTAINS,
    NOT_EQUALS,
    NOT_IN_CATEGORY,
    NOT_MATCHES,
    NOT_PART_OF_INTERVAL,
    PART_OF_INTERVAL,
    REJECTED_BY,
    SMALLER,
    SMALLER_OR_EQUALS,
    SMALLER_OR_EQUALS_PLAIN,
    SMALLER_PLAIN,
    STARTS_WITH,
    STATE_GROUP_EQUALS,
    STATE_GROUP_NOT_EQUALS,
    TEAM_AREA_EQUALS,
    TEAM_AREA_NOT_EQUALS,
    TO_BE_APPROVED_BY
}
