/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A query: select clause, condition and sort criteria (the first criterion sorts first). */
public class Statement {

    private final SelectClause selectClause;
    private final Expression expression;
    private final List<SortCriteria> sortCriteria;

    public Statement(SelectClause selectClause, Expression expression) {
        this(selectClause, expression, Collections.<SortCriteria>emptyList());
    }

    public Statement(SelectClause selectClause, Expression expression, List<SortCriteria> sortCriteria) {
        this.selectClause = selectClause;
        this.expression = expression;
        this.sortCriteria = sortCriteria == null ? new ArrayList<>() : new ArrayList<>(sortCriteria);
    }

    public Statement(SelectClause selectClause, Expression expression, SortCriteria[] sortCriteria) {
        this(selectClause, expression, sortCriteria == null ? null : Arrays.asList(sortCriteria));
    }

    /** The condition; null matches every work item. */
    public Expression getExpression() {
        return expression;
    }

    public List<SortCriteria> getSortCriteria() {
        return Collections.unmodifiableList(sortCriteria);
    }
}
