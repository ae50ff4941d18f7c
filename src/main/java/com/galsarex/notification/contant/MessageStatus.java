/*
 * Names the two receiver status codes; value gives the number that is stored.
 */
package com.galsarex.notification.contant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MessageStatus {
    UNREAD(0), READ(1);

    private final int value;
}
