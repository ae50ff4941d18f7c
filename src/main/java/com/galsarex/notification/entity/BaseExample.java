package com.galsarex.notification.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What the Example classes share: the criteria of one where clause, joined by AND, and the order
 * (see mapper/Example.xml).
 */
@Getter
public abstract class BaseExample {

    private final List<Criterion> criteria = new ArrayList<>();
    private String orderByClause;

    public void orderBy(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    /**
     * Lets one example be reused: the criteria list is emptied, not replaced.
     */
    public void clear() {
        criteria.clear();
        orderByClause = null;
    }

    protected void addCriterion(String condition, Object value) {
        // Collection values are flagged so the where clause expands them into a list, as for
        // msg_id in.
        criteria.add(new Criterion(condition, value, value instanceof Collection));
    }

    @Getter
    @AllArgsConstructor
    public static class Criterion {
        private final String condition;
        private final Object value;
        private final boolean listValue;
    }
}
