/*
 * One tag of one message; Column names the database columns that a batch insert may write.
 */
package com.galsarex.notification.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class MessageTagEntity {

    private Long id;
    private Long msgId;
    private String tag;

    @Getter
    @AllArgsConstructor
    public enum Column {
        msgId("msg_id"), tag("tag");

        private final String value;
    }
}
