/*
 * Builds a where clause over global_msg_config. Each Criteria call adds one condition on user_id
 * or type, joined by AND to the rest.
 */
package com.galsarex.notification.entity;

public class GlobalMsgConfigExample extends BaseExample {

    public Criteria createCriteria() {
        return new Criteria();
    }

    public class Criteria {

        public Criteria andUserIdEqualTo(Long value) {
            addCriterion("user_id =", value);
            return this;
        }

        public Criteria andTypeEqualTo(String value) {
            addCriterion("type =", value);
            return this;
        }
    }
}
