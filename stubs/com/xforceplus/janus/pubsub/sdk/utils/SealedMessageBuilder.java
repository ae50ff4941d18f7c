package com.xforceplus.janus.pubsub.sdk.utils;

import java.util.Map;

import lombok.Value;

/**
 * Stand-in for the outside pub/sub SDK's message builder, which no registry serves:
 * the sealed message is its topic, content and tags.
 */
public class SealedMessageBuilder {

    public static SealedMessage buildSendMsg(String topic, String content, Map<String, String> tags) {
        return new SealedMessage(topic, content, tags);
    }

    @Value
    public static class SealedMessage {
        String topic;
        String content;
        Map<String, String> tags;
    }
}
