/*
 * A message_info row, shared by all of its receivers; insertSelective fills in its id.
 */
package com.galsarex.notification.entity;

import java.util.Date;

import lombok.Data;

@Data
public class MessageInfoEntity {

    private Long id;
    private String title;
    private String content;
    private String scope;
    private Long senderId;
    private Date createTime;
}
