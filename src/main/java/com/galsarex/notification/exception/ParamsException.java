/*
 * Spring answers this with 400; the tests get it for SINGLE without receivers or for GLOBAL
 * without a sender.
 */
package com.galsarex.notification.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ParamsException extends RuntimeException {

    public ParamsException(String message) {
        super(message);
    }
}
