/*
 * Consumes new-notification messages from the queue declared in MqConfig. It parses each JSON
 * payload into a MessageInfo and stores it through MessageService, with the tenant and app ids
 * taken from the headers.
 */
package com.galsarex.notification.listener;

import com.alibaba.fastjson.JSON;
import com.galsarex.noification.model.MessageInfo;
import com.galsarex.notification.service.MessageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.stereotype.Component;

@Component
public class MessageListener {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private MessageService messageService;

    /**
     * The expression resolves to the name of the newMessage queue bean, and queuesToDeclare also
     * declares that queue on the broker.
     */
    @RabbitListener(queuesToDeclare = @Queue("#{newMessage.name}"))
    public void consumerNewMsg(Message<String> message) {
        logger.info("consumer new message = {}, header = {}", message.getPayload(), message.getHeaders());
        try {
            // Header values are cast directly, so a missing header gives null and a non-Long value
            // throws into the catch below.
            Long tenantId = (Long) message.getHeaders().get("tenantId");
            Long appId = (Long) message.getHeaders().get("appId");
            MessageInfo messageInfo = JSON.parseObject(message.getPayload(), MessageInfo.class);
            messageService.saveMessage(appId, tenantId, messageInfo);
        } catch (Exception e) {
            // The failure is logged and not rethrown, so it never reaches the listener container.
            logger.error("consumer new message fail!", e);
        }
    }
}
