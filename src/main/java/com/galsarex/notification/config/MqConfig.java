/*
 * Declares the RabbitMQ setup for new notifications: a topic exchange, a durable queue and a
 * binding that routes messages sent with the new_message key into that queue. The listener finds
 * this queue through the newMessage bean's name.
 */
package com.galsarex.notification.config;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MqConfig {

    /**
     * Publishers reach the queue by sending to this exchange with the routing key below.
     */
    public static final String MESSAGE_EXCHANGE = "ns_message";
    public static final String MESSAGE_ROUTING_KEY = "new_message";

    /**
     * 配置消息传递的交换机
     */
    @Bean
    public TopicExchange messageExchange() {
        return new TopicExchange(MESSAGE_EXCHANGE);
    }

    /**
     * 配置消息队列
     * @return 队列（默认持久化）
     */
    @Bean
    public Queue newMessage() {
        return new Queue("makeOutInvoiceInfoQueue");
    }

    /**
     * 消息队列与交换机绑定
     */
    @Bean
    Binding bindingPrint(@Qualifier("newMessage") Queue newMessage, @Qualifier("messageExchange") TopicExchange messageExchange){
        // The qualifiers pick beans by their method names, so this binding joins exactly these two
        // declarations.
        return BindingBuilder.bind(newMessage).to(messageExchange).with(MESSAGE_ROUTING_KEY);
    }
}
