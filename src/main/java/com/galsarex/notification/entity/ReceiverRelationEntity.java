/*
 * One receiver's copy of a message. Its status and readTime change when that receiver reads it,
 * and Column lists the columns a batch insert may write.
 */
package com.galsarex.notification.entity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class ReceiverRelationEntity {

    private Long id;
    private Long appId;
    private Long tenantId;
    private Long receiverId;
    private Long msgId;
    private Byte status;
    private Date readTime;
    private Date createTime;

    @Getter
    @AllArgsConstructor
    public enum Column {
        appId("app_id"), tenantId("tenant_id"), receiverId("receiver_id"), msgId("msg_id"), createTime("create_time");

        private final String value;
    }
}
