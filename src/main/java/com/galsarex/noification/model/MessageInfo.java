/*
 * A send request's body; the tests give SINGLE receiverIds, APP_GLOBAL receiverAppIds and GLOBAL
 * neither.
 */
package com.galsarex.noification.model;

import java.util.List;

import lombok.Data;

@Data
public class MessageInfo {

    private Scope scope;
    private Long senderId;
    private List<Long> receiverIds;
    private List<Long> receiverAppIds;
    private List<String> tags;
    private String title;
    private String content;
}
