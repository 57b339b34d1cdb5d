/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

/** A condition of a work item query: an attribute expression or a term of expressions. */
public abstract class Expression {

    Expression() {
    }
}
