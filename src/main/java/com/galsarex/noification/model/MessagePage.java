/*
 * One page of messages, with total and unread counts taken over all pages.
 */
package com.galsarex.noification.model;

import java.util.List;

import lombok.Data;

@Data
public class MessagePage {

    private long total;
    private long unreadCount;
    private Long maxMsgId;
    private List<MessageDetail> messages;
}
