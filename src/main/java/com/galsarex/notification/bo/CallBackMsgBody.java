/*
 * The callback body: result.data is a JSON string of Msg, which gives the app, the tenant and the
 * MessageInfo to send.
 */
package com.galsarex.notification.bo;

import com.galsarex.noification.model.MessageInfo;

import lombok.Data;

@Data
public class CallBackMsgBody {

    private Result result;

    @Data
    public static class Result {
        /**
         * JSON of {@link Msg}
         */
        private String data;
    }

    @Data
    public static class Msg {
        private Long appId;
        private Long tenantId;
        private MessageInfo body;
    }
}
