/*
 * Builds a where clause over message_tag; the only condition offered picks out the tags of one
 * message.
 */
package com.galsarex.notification.entity;

public class MessageTagExample extends BaseExample {

    public Criteria createCriteria() {
        return new Criteria();
    }

    public class Criteria {

        public Criteria andMsgIdEqualTo(Long value) {
            addCriterion("msg_id =", value);
            return this;
        }
    }
}
