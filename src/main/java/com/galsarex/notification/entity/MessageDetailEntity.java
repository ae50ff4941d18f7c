package com.galsarex.notification.entity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A message as the receiver's list shows it: the message with the receiver's status and read time.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MessageDetailEntity extends MessageInfoEntity {

    /**
     * These two belong to one receiver, so the same message differs between receivers.
     */
    private Byte status;
    private Date readTime;
}
