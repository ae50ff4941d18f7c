/*
 * Declares three single-thread executors as beans, one for each kind of background work. Tasks of
 * one kind therefore run one at a time, in the order they were submitted, and never overlap each
 * other.
 */
package com.galsarex.notification.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The pools of MessageService's background work.
 */
@Configuration
public class ThreadPoolConfig {

    @Bean
    public ExecutorService updateMsgCountLimitPool() {
        return Executors.newSingleThreadExecutor();
    }

    @Bean
    public ExecutorService updateNewMsgIdCachePool() {
        return Executors.newSingleThreadExecutor();
    }

    @Bean
    public ExecutorService pubSubPool() {
        return Executors.newSingleThreadExecutor();
    }
}
