/*
 * Adds no conditions of its own; only BaseExample's ordering and clearing apply.
 */
package com.galsarex.notification.entity;

public class TenantConfigExample extends BaseExample {
}
