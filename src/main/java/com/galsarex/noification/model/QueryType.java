package com.galsarex.noification.model;

/**
 * SINGLE: the user's own messages; GLOBAL: global and app-global messages.
 */
public enum QueryType {
    /**
     * APP_GLOBAL messages are read with GLOBAL; no query type is APP_GLOBAL.
     */
    SINGLE, GLOBAL
}
