/*
 * Spring answers this with 429; the tests get it when limit_7 holds 1 and the message has two
 * receivers.
 */
package com.galsarex.notification.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.TOO_MANY_REQUESTS)
public class LimitSendMessageException extends RuntimeException {

    public LimitSendMessageException(String message) {
        super(message);
    }
}
