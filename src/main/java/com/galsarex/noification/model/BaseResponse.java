/*
 * Wraps every route's answer as a code, a message and a typed result; Ok() fills in only the code.
 */
package com.galsarex.noification.model;

import lombok.Data;

@Data
public class BaseResponse<T> {

    private String code;
    private String message;
    private T result;

    public static <T> BaseResponse<T> Ok() {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode("NTCTZZ0001");
        return response;
    }
}
