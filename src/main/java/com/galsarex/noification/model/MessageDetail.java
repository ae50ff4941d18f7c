/*
 * One message as a receiver sees it: its text, tags and creation time, with that receiver's own
 * status and read time.
 */
package com.galsarex.noification.model;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class MessageDetail {

    private Long id;
    private String title;
    private String content;
    private Date createTime;
    /**
     * 0 unread, 1 read
     */
    private Byte status;
    private Date readTime;
    private List<String> tags;
}
