/*
 * Carries one message list query's filters and paging. The all-arguments constructor takes them in
 * field order, so reordering the fields changes the meaning of every call.
 */
package com.galsarex.notification.bo;

import com.galsarex.noification.model.QueryType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MessageQueryCondition {

    private Long appId;
    private Long tenantId;
    private Long userId;
    private String tag;
    /**
     * +createTime: oldest first; anything else: newest first
     */
    private String sortBy;
    private int offset;
    private int limit;
    private QueryType queryType;
}
