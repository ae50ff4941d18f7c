/*
 * Builds a where clause over receiver_relation from equality conditions on receiver, message,
 * tenant and app, plus a list of message ids. Each call adds one AND condition and returns the
 * same Criteria, so calls can be chained.
 */
package com.galsarex.notification.entity;

import java.util.List;

public class ReceiverRelationExample extends BaseExample {

    public Criteria createCriteria() {
        return new Criteria();
    }

    public class Criteria {

        public Criteria andReceiverIdEqualTo(Long value) {
            addCriterion("receiver_id =", value);
            return this;
        }

        public Criteria andMsgIdEqualTo(Long value) {
            addCriterion("msg_id =", value);
            return this;
        }

        public Criteria andTenantIdEqualTo(Long value) {
            addCriterion("tenant_id =", value);
            return this;
        }

        public Criteria andAppIdEqualTo(Long value) {
            addCriterion("app_id =", value);
            return this;
        }

        /**
         * Passing a List makes BaseExample flag this criterion as a list value.
         */
        public Criteria andMsgIdIn(List<Long> values) {
            addCriterion("msg_id in", values);
            return this;
        }
    }
}
