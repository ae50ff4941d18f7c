/*
 * Guards message sending: checks that the sender and receivers required by each scope are present,
 * that global senders hold a matching permission row, and that a SINGLE send fits within the
 * tenant's remaining daily quota in Redis. The quota key prefix is exposed so other services can
 * decrement the same counter.
 */
package com.galsarex.notification.service;

import com.galsarex.noification.model.MessageInfo;
import com.galsarex.noification.model.Scope;
import com.galsarex.notification.dao.GlobalMsgConfigMapper;
import com.galsarex.notification.entity.GlobalMsgConfigExample;
import com.galsarex.notification.exception.LimitSendMessageException;
import com.galsarex.notification.exception.NoSendGlobalMsgException;
import com.galsarex.notification.exception.ParamsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MessageValidate {

    private static final Logger log = LoggerFactory.getLogger(MessageValidate.class);

    /**
     * Defaults to an empty prefix, making the quota key "limit_" + tenantId.
     */
    @Value("${spring.redis.prefix:}")
    private String globalPrefix;

    /**
     * Kept as a string because it is also written straight into Redis as the starting quota; it
     * defaults to "100000".
     */
    @Value("${tenant.pre.day.msg.limit:100000}")
    private String msgLimit;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private GlobalMsgConfigMapper globalMsgConfigMapper;

    public String getMessageCountConfigPrefix() {
        return globalPrefix + "limit_";
    }

    public void paramCheck(MessageInfo messageInfo) {
        Scope scope = messageInfo.getScope();
        Long sendId = messageInfo.getSenderId();
        if (scope == Scope.APP_GLOBAL || scope == Scope.GLOBAL) {
            if (sendId == null) {
                throw new ParamsException("发送全局消息发送人不能为空!");
            }
            // Permission depends on the scope: a sender allowed GLOBAL is not thereby allowed
            // APP_GLOBAL.
            if (!canSendGlobalMsg(sendId, messageInfo.getScope())) {
                throw new NoSendGlobalMsgException(String.format("发送人id = [%s] 没有权限发送全局消息", sendId));
            }
            if (scope == Scope.APP_GLOBAL && CollectionUtils.isEmpty(messageInfo.getReceiverAppIds())) {
                throw new NoSendGlobalMsgException("发送产线全局消息时接收产线id不能为空");
            }
        } else {
            if (CollectionUtils.isEmpty(messageInfo.getReceiverIds())) {
                throw new ParamsException("发送个人消息接收人不能为空!");
            }
        }
    }

    private boolean canSendGlobalMsg(Long sendId, Scope scope) {
        GlobalMsgConfigExample example = new GlobalMsgConfigExample();
        // Permission is the existence of at least one config row whose type equals the scope name.
        example.createCriteria().andUserIdEqualTo(sendId).andTypeEqualTo(scope.name());
        long count = globalMsgConfigMapper.countByExample(example);
        return count > 0;
    }

    public void messageCountCheck(Long tenantId, MessageInfo messageInfo) {
        if (messageInfo.getScope() != Scope.SINGLE) {
            return;
        }
        // Starting from the configured limit means a Redis read failure falls back to the full
        // daily quota.
        String availableCount = msgLimit;
        try {
            availableCount = redisTemplate.opsForValue().get(getMessageCountConfigPrefix() + tenantId);
            if (availableCount == null) {
                availableCount = msgLimit;
                // setIfAbsent avoids overwriting a counter that another request created after this
                // read.
                redisTemplate.opsForValue().setIfAbsent(getMessageCountConfigPrefix() + tenantId, msgLimit);
            }
        } catch (Exception e) {
            //读取redis 发生异常
            log.warn("读取redis缓存失败!");
        }
        // Example: with "3" remaining and five receivers, 3 < 5 throws; with exactly five
        // remaining the send passes.
        if (Integer.parseInt(availableCount) < messageInfo.getReceiverIds().size()) {
            throw new LimitSendMessageException("本次发送消息数量超过当日可用数量!");
        }
    }

    String getMsgLimit() {
        return msgLimit;
    }

    public void setMsgLimit(String msgLimit) {
        this.msgLimit = msgLimit;
    }
}
