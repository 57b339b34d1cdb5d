/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

import com.ibm.team.workitem.common.model.AttributeOperation;

/** A condition on one attribute: attribute, operation and the value to compare with. */
public class AttributeExpression extends Expression {

    private final IQueryableAttribute attribute;
    private final AttributeOperation operation;
    private final Object value;

    public AttributeExpression(IQueryableAttribute attribute, AttributeOperation operation, Object value) {
        if (attribute == null || operation == null) {
            throw new IllegalArgumentException("attribute and operation must not be null");
        }
        this.attribute = attribute;
        this.operation = operation;
        this.value = value;
    }

    public IQueryableAttribute getAttribute() {
        return attribute;
    }

    public AttributeOperation getOperation() {
        return operation;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return attribute + " " + operation + " " + value;
    }
}
