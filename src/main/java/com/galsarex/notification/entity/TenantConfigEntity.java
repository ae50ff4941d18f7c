/*
 * A tenant's message_count, which the daily reset copies into the tenant's limit key.
 */
package com.galsarex.notification.entity;

import lombok.Data;

@Data
public class TenantConfigEntity {

    private Long id;
    private Long tenantId;
    private Integer messageCount;
}
