/*
 * Who a message goes to: every app, the listed apps, or the listed users.
 */
package com.galsarex.noification.model;

public enum Scope {
    GLOBAL, APP_GLOBAL, SINGLE
}
