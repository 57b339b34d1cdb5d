/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

import java.util.ArrayList;
import java.util.List;

/** Expressions joined by AND or OR; a term without expressions constrains nothing. */
public class Term extends Expression {

    public enum Operator {
        AND, OR
    }

    private final Operator operator;
    private final List<Expression> expressions = new ArrayList<>();

    public Term(Operator operator) {
        if (operator == null) {
            throw new IllegalArgumentException("operator must not be null");
        }
        this.operator = operator;
    }

    public void add(Expression expression) {
        if (expression == null) {
            throw new IllegalArgumentException("expression must not be null");
        }
        expressions.add(expression);
    }

    public Operator getOperator() {
        return operator;
    }

    /** The live list of the expressions of this term. */
    public List<Expression> getExpressions() {
        return expressions;
    }

    @Override
    public String toString() {
        return operator + expressions.toString();
    }
}
