package com.xforceplus.janus.pubsub.sdk;

import com.xforceplus.janus.pubsub.sdk.utils.SealedMessageBuilder.SealedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the outside pub/sub SDK's client, which no registry serves. It reaches no server:
 * sendMessage writes the message's topic, tags and content to the log.
 */
public class MCFactory {

    private static final Logger log = LoggerFactory.getLogger(MCFactory.class);

    private final String address;

    private MCFactory(String address) {
        this.address = address;
    }

    public static MCFactory getInstance(String userName, String password, String opsAddress, int port) {
        return new MCFactory(opsAddress + ":" + port);
    }

    public void sendMessage(SealedMessage message) {
        log.info("pub/sub {} topic = {}, tags = {}, content = {}", address, message.getTopic(), message.getTags(), message.getContent());
    }

    public void close() {
    }
}
