/*
 * Spring answers this with 403; the tests get it when the sender has no global_msg_config row for
 * the scope.
 */
package com.galsarex.notification.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.FORBIDDEN)
public class NoSendGlobalMsgException extends RuntimeException {

    public NoSendGlobalMsgException(String message) {
        super(message);
    }
}
