/*
 * Accepts, stores and queries in-app notification messages, and tracks per-user, per-app and
 * global "latest message id" markers in Redis. sendMsg validates a message and publishes it as
 * JSON to a RabbitMQ exchange. saveMessage writes the message row, its tags and one
 * receiver-relation row per recipient (or per app, or a single global row), then hands cache
 * updates, quota decrements and the pub/sub forward to separate executor pools. hasNewMsg and
 * deleteMsgBy read and rewrite the same Redis keys that saveMessage fills, all built as prefix +
 * userId + "_" + tenantId + "_" + appId, or from the app and global key getters.
 */
package com.galsarex.notification.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.galsarex.noification.model.MessageDetail;
import com.galsarex.noification.model.MessageInfo;
import com.galsarex.noification.model.MessagePage;
import com.galsarex.noification.model.QueryType;
import com.galsarex.noification.model.Scope;
import com.galsarex.notification.bo.MessageQueryCondition;
import com.galsarex.notification.config.MqConfig;
import com.galsarex.notification.contant.MessageCacheKey;
import com.galsarex.notification.contant.MessageStatus;
import com.galsarex.notification.dao.MessageInfoMapper;
import com.galsarex.notification.dao.MessageInfoMapperExt;
import com.galsarex.notification.dao.MessageTagMapper;
import com.galsarex.notification.dao.ReceiverRelationMapper;
import com.galsarex.notification.entity.MessageDetailEntity;
import com.galsarex.notification.entity.MessageInfoEntity;
import com.galsarex.notification.entity.MessageTagEntity;
import com.galsarex.notification.entity.MessageTagExample;
import com.galsarex.notification.entity.ReceiverRelationEntity;
import com.galsarex.notification.entity.ReceiverRelationExample;
import com.galsarex.notification.exception.RecordNotFoundException;
import com.galsarex.notification.exception.UserNotFoundException;
import com.xforceplus.janus.pubsub.sdk.MCFactory;
import com.xforceplus.janus.pubsub.sdk.utils.SealedMessageBuilder;
import com.xforceplus.tenant.security.core.context.UserInfoHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class MessageService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private MessageValidate messageValidate;

    @Autowired
    private MessageInfoMapper messageInfoMapper;

    @Autowired
    private ReceiverRelationMapper receiverRelationMapper;

    @Autowired
    private MessageTagMapper messageTagMapper;

    @Autowired
    private MessageInfoMapperExt messageInfoMapperExt;

    /**
     * Each background task runs on its own injected pool, so a slow Redis or pub/sub call delays
     * neither the others nor the saving thread.
     */
    @Autowired
    private ExecutorService updateMsgCountLimitPool;

    @Autowired
    private ExecutorService updateNewMsgIdCachePool;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Optional bean; send2PubSub catches the exception raised when it is absent, so a missing
     * pub/sub client only produces an error log.
     */
    @Autowired(required = false)
    private MCFactory mcFactory;

    @Autowired
    private ExecutorService pubSubPool;

    /**
     * Defaults to true when the property is not set; false stops saveMessage from submitting the
     * pub/sub forward.
     */
    @Value("${pubsub.enable:true}")
    private boolean pubSubEnable;

    @Autowired
    private MessageCacheKey messageCacheKey;

    /**
     * Validation runs before anything is published: paramCheck may throw on missing senders,
     * receivers or global-send permission, and messageCountCheck may throw when the tenant's
     * remaining daily quota is smaller than the receiver count.
     */
    public void sendMsg(Long appId, Long tenantId, MessageInfo messageInfo) {
        messageValidate.paramCheck(messageInfo);
        messageValidate.messageCountCheck(tenantId, messageInfo);
        // For GLOBAL and APP_GLOBAL messages the receiver list is replaced by the single
        // placeholder id 0, so the published payload always carries exactly one receiver for those
        // scopes.
        if (messageInfo.getScope() != Scope.SINGLE) {
            messageInfo.setReceiverIds(ImmutableList.of(0L));
        }
        // tenantId and appId travel as AMQP headers rather than inside the JSON body, so whoever
        // consumes the queue must read them from the message properties.
        rabbitTemplate.convertAndSend(MqConfig.MESSAGE_EXCHANGE, MqConfig.MESSAGE_ROUTING_KEY, JSON.toJSONString(messageInfo), message -> {
            message.getMessageProperties().setHeader("tenantId", tenantId);
            message.getMessageProperties().setHeader("appId", appId);
            return message;
        });
    }

    /**
     * Builds a fixed-shape JSON body for the pub/sub topic; messageType and messageValue are
     * always "1" and messageUrl is empty. Any exception is logged and swallowed, so a failed
     * forward never reaches saveMessage's caller.
     */
    private void send2PubSub(MessageInfo messageInfo, Long tenantId, Long appId) {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("appid", appId);
            body.put("groupId", tenantId);
            body.put("userId", messageInfo.getReceiverIds());
            body.put("messageType", "1");
            body.put("messageTitle", messageInfo.getTitle());
            body.put("messageContent", messageInfo.getContent());
            body.put("messageUrl", "");
            body.put("messageValue", "1");
            Map<String, String> tagkvs = new HashMap<>();
            tagkvs.put("tenantId", tenantId.toString());
            // A fresh random UUID per call gives each forwarded message a distinct businessNo,
            // even when the same message is sent twice.
            tagkvs.put("businessNo", UUID.randomUUID().toString());
            logger.info("tagkvs = {}", tagkvs);
            mcFactory.sendMessage(SealedMessageBuilder.buildSendMsg("tower.msg.sny", JSON.toJSONString(body), tagkvs));
        } catch (Exception e) {
            logger.error("发送消息到pubsub失败!", e);
        }
    }

    /**
     * Rolls back on any Exception, which covers the message, tag and receiver-relation inserts;
     * the cache, quota and pub/sub work is handed to executors and does not run inside this
     * transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveMessage(Long appId, Long tenantId, MessageInfo messageInfo) {
        // A JSON round trip copies the fields whose names match from MessageInfo into the entity;
        // fields missing from the entity are dropped.
        MessageInfoEntity messageInfoEntity = JSON.parseObject(JSON.toJSONString(messageInfo), MessageInfoEntity.class);
        messageInfoEntity.setCreateTime(new Date());
        messageInfoMapper.insertSelective(messageInfoEntity);

        //保存tag
        saveTags(messageInfo, messageInfoEntity);
        //保存用户id关系
        saveReceiverInfo(appId, tenantId, messageInfo, messageInfoEntity);

        // The id taken from the inserted entity becomes the new "latest id" in Redis for the
        // recipients of this scope.
        updateNewMessageIdCache(messageInfo.getScope(), messageInfo.getReceiverIds(), messageInfoEntity.getId(), messageInfo.getReceiverAppIds(), appId, tenantId);
        // Only SINGLE messages use the daily quota; with three receivers the tenant's remaining
        // count drops by 3.
        if (Scope.SINGLE == messageInfo.getScope()) {
            updateCountLimit(tenantId, messageInfo.getReceiverIds().size());
        }

        if (pubSubEnable) {
            pubSubPool.submit(() -> send2PubSub(messageInfo, tenantId, appId));
        }
    }

    /**
     * Marks one message as read for the current user within the tenant, stamping readTime with the
     * current time. A missing user context throws before any query runs, and when no relation row
     * matches the update, RecordNotFoundException is thrown.
     */
    public void updateMsgStatus(long tenantId, long messageId) {
        if (UserInfoHolder.get() == null) {
            throw new UserNotFoundException("获取当前用户失败!");
        }
        ReceiverRelationEntity record = new ReceiverRelationEntity();
        record.setStatus((byte) MessageStatus.READ.getValue());
        record.setReadTime(new Date());

        ReceiverRelationExample example = new ReceiverRelationExample();
        example.createCriteria().andReceiverIdEqualTo(UserInfoHolder.get().getId())
            .andMsgIdEqualTo(messageId)
            .andTenantIdEqualTo(tenantId);
        int updateCount = receiverRelationMapper.updateByExampleSelective(record, example);
        if (updateCount == 0) {
            throw new RecordNotFoundException(String.format("messageId = [%s] not found!", messageId));
        }
    }

    /**
     * Loads a message with its tags. For SINGLE messages the current user must have a
     * receiver-relation row, otherwise the message is reported as not found; that row also
     * supplies status and readTime. For other scopes, status and readTime are left as the JSON
     * copy produced them.
     */
    public MessageDetail queryMsgDetail(long messageId) {
        MessageInfoEntity messageInfoEntity = messageInfoMapper.selectByPrimaryKey(messageId);
        if (messageInfoEntity == null) {
            throw new RecordNotFoundException(String.format("messageId = [%s] not found!", messageId));
        }

        //如果Scope是SINGLE
        ReceiverRelationEntity receiverRelationEntity = null;
        // The entity stores scope as the enum name string, so it is compared with
        // Scope.SINGLE.name() rather than by enum identity.
        if (Scope.SINGLE.name().equals(messageInfoEntity.getScope())) {
            if (UserInfoHolder.get() == null) {
                throw new UserNotFoundException("获取当前用户失败!");
            }
            long userId = UserInfoHolder.get().getId();
            ReceiverRelationExample example = new ReceiverRelationExample();
            example.createCriteria()
                .andReceiverIdEqualTo(userId)
                .andMsgIdEqualTo(messageInfoEntity.getId());
            receiverRelationEntity = receiverRelationMapper.selectOneByExample(example);
            if (receiverRelationEntity == null) {
                throw new RecordNotFoundException(String.format("messageId = [%s] not found!", messageId));
            }
        }

        MessageTagExample tagExample = new MessageTagExample();
        tagExample.createCriteria().andMsgIdEqualTo(messageInfoEntity.getId());
        List<String> tags = messageTagMapper.selectByExample(tagExample).stream().map(MessageTagEntity::getTag).collect(Collectors.toList());

        MessageDetail messageDetail = JSON.parseObject(JSON.toJSONString(messageInfoEntity), MessageDetail.class);
        messageDetail.setTags(tags);
        if (receiverRelationEntity != null) {
            messageDetail.setStatus(receiverRelationEntity.getStatus());
            messageDetail.setReadTime(receiverRelationEntity.getReadTime());
        }
        return messageDetail;
    }

    /**
     * Runs three separate queries for the total, the unread count and the page rows, so the
     * numbers can disagree if messages change between calls.
     */
    public MessagePage queryMessagesBy(MessageQueryCondition condition) {
        long count = messageInfoMapperExt.countBy(condition);
        long unreadCount = messageInfoMapperExt.countUnReadCount(condition);
        List<MessageDetailEntity> messageDetailEntities = messageInfoMapperExt.queryMessageDetailEntityBy(condition);

        ReceiverRelationExample example = new ReceiverRelationExample();
        example.createCriteria()
            .andReceiverIdEqualTo(condition.getUserId())
            .andAppIdEqualTo(condition.getAppId())
            .andTenantIdEqualTo(condition.getTenantId());
        // Ordering by msg_id descending and taking one row yields the user's highest message id in
        // this app and tenant; it stays unset when the user has no relations.
        example.orderBy("msg_id desc");
        ReceiverRelationEntity lastReceiverMsg = receiverRelationMapper.selectOneByExample(example);

        MessagePage messagePage = new MessagePage();
        messagePage.setTotal(count);
        messagePage.setUnreadCount(unreadCount);
        if (lastReceiverMsg != null) {
            messagePage.setMaxMsgId(lastReceiverMsg.getMsgId());
        }
        messagePage.setMessages(JSON.parseArray(JSON.toJSONString(messageDetailEntities), MessageDetail.class));
        return messagePage;
    }

    /**
     * SINGLE queries compare lastMsgId with the per-user key; any other query type first checks
     * the app key, then falls back to the global key. Example: a cached value of 42 with lastMsgId
     * 40 returns true, while 40 returns false. A missing key counts as "no new message".
     */
    public boolean hasNewMsg(long appId, long tenantId, long lastMsgId, QueryType queryType) {
        if (queryType == QueryType.SINGLE) {
            if (UserInfoHolder.get() == null) {
                throw new UserNotFoundException("获取当前用户失败!");
            }
            //根据条件查找缓存
            String key = messageCacheKey.getUserLastMsgidPrefix() + UserInfoHolder.get().getId() + "_" + tenantId + "_" + appId;
            String userLastMsgId = stringRedisTemplate.opsForValue().get(key);
            logger.info("query key = [{}] userLastMsgId = [{}]", key, userLastMsgId);
            if (userLastMsgId == null) {
                return false;
            }
            return Long.parseLong(userLastMsgId) > lastMsgId;
        } else {
            String key = messageCacheKey.getAppLastMsgidPrefix() + appId;
            String newSystemAppMsgId = stringRedisTemplate.opsForValue().get(key);
            logger.info("query key = [{}] newSystemAppMsgId = [{}]", key, newSystemAppMsgId);
            if (newSystemAppMsgId != null && Long.parseLong(newSystemAppMsgId) > lastMsgId) {
                return true;
            }
            String newSystemMsgId = stringRedisTemplate.opsForValue().get(messageCacheKey.getGlobalLastMsgidKey());
            logger.info("query key = lastId_system newSystemAppMsgId = [{}]", newSystemMsgId);
            return newSystemMsgId != null && Long.parseLong(newSystemMsgId) > lastMsgId;
        }
    }


    /**
     * Subtracts the receiver count from the tenant's Redis quota counter on a background pool; a
     * failure is logged as a warning and the counter is left unchanged.
     */
    private void updateCountLimit(Long tenantId, long messageCount) {
        updateMsgCountLimitPool.execute(() -> {
            try {
                stringRedisTemplate.opsForValue().decrement(messageValidate.getMessageCountConfigPrefix() + tenantId, messageCount);
            } catch (Exception e) {
                logger.warn("update message count limit fail, tenantId = {}", tenantId, e);
            }
        });
    }

    /**
     * Writes every marker for this message with one multiSet: one key per receiver for SINGLE, the
     * global key for GLOBAL, and one key per receiver app otherwise. It runs asynchronously, and
     * failures are only logged.
     */
    private void updateNewMessageIdCache(Scope scope, List<Long> receiverIds, Long newMsgId, List<Long> receiverAppIds, long appId, long tenantId) {
        updateNewMsgIdCachePool.execute(() -> {
            try {
                Map<String, String> cache = new HashMap<>();
                if (scope == Scope.SINGLE) {
                    receiverIds.forEach(userId -> {
                        cache.put(messageCacheKey.getUserLastMsgidPrefix() + userId + "_" + tenantId + "_" + appId, newMsgId + "");
                    });
                } else if (scope == Scope.GLOBAL) {
                    cache.put(messageCacheKey.getGlobalLastMsgidKey(), newMsgId + "");
                } else {
                    receiverAppIds.forEach(receiverAppId -> {
                        cache.put(messageCacheKey.getAppLastMsgidPrefix() + receiverAppId, newMsgId + "");
                    });
                }
                stringRedisTemplate.opsForValue().multiSet(cache);
            } catch (Exception e) {
                logger.warn("update new msgId fail", e);
            }
        });
    }

    private void saveReceiverInfo(Long appId, Long tenantId, MessageInfo messageInfo, MessageInfoEntity messageInfoEntity) {
        Scope scope = messageInfo.getScope();
        List<Long> receiverIds = messageInfo.getReceiverIds();
        List<ReceiverRelationEntity> receiverRelationEntitys = new ArrayList<>(receiverIds.size());
        // GLOBAL gets one relation row with app, tenant and receiver all set to 0. APP_GLOBAL gets
        // one row per receiver app, with the app id stored in receiverId. SINGLE gets one row per
        // user, carrying the real appId and tenantId.
        if (scope == Scope.GLOBAL) {
            ReceiverRelationEntity receiverRelationEntity = new ReceiverRelationEntity();
            receiverRelationEntity.setAppId(0L);
            receiverRelationEntity.setTenantId(0L);
            receiverRelationEntity.setReceiverId(0L);
            receiverRelationEntity.setMsgId(messageInfoEntity.getId());
            receiverRelationEntity.setCreateTime(new Date());
            receiverRelationEntitys.add(receiverRelationEntity);
        } else if (scope == Scope.APP_GLOBAL) {
            for (Long receiverAppId : messageInfo.getReceiverAppIds()) {
                ReceiverRelationEntity receiverRelationEntity = new ReceiverRelationEntity();
                receiverRelationEntity.setAppId(0L);
                receiverRelationEntity.setTenantId(0L);
                receiverRelationEntity.setReceiverId(receiverAppId);
                receiverRelationEntity.setCreateTime(new Date());
                receiverRelationEntity.setMsgId(messageInfoEntity.getId());
                receiverRelationEntitys.add(receiverRelationEntity);
            }
        } else {
            for (Long receiverId : receiverIds) {
                ReceiverRelationEntity receiverRelationEntity = new ReceiverRelationEntity();
                receiverRelationEntity.setAppId(appId);
                receiverRelationEntity.setTenantId(tenantId);
                receiverRelationEntity.setReceiverId(receiverId);
                receiverRelationEntity.setMsgId(messageInfoEntity.getId());
                receiverRelationEntity.setCreateTime(new Date());
                receiverRelationEntitys.add(receiverRelationEntity);
            }
        }

        // Only the listed columns are inserted, so status and readTime are left to whatever the
        // table supplies.
        receiverRelationMapper.batchInsertSelective(receiverRelationEntitys, ReceiverRelationEntity.Column.appId, ReceiverRelationEntity.Column.tenantId, ReceiverRelationEntity.Column.receiverId, ReceiverRelationEntity.Column.msgId, ReceiverRelationEntity.Column.createTime);
    }

    private void saveTags(MessageInfo messageInfo, MessageInfoEntity messageInfoEntity) {
        List<String> tags = messageInfo.getTags();
        // A null or empty tag list skips the batch insert.
        if (!CollectionUtils.isEmpty(tags)) {
            List<MessageTagEntity> messageTagEntities = new ArrayList<>(tags.size());
            for (String tag : tags) {
                MessageTagEntity messageTagEntity = new MessageTagEntity();
                messageTagEntity.setMsgId(messageInfoEntity.getId());
                messageTagEntity.setTag(tag);
                messageTagEntities.add(messageTagEntity);
            }
            messageTagMapper.batchInsertSelective(messageTagEntities, MessageTagEntity.Column.msgId, MessageTagEntity.Column.tag);
        }
    }

    /**
     * Deletes the user's relations to the given messages within the app and tenant, then repoints
     * the user's Redis marker at the highest msg_id still left. When nothing was deleted it
     * returns 0 and leaves the cache as it was.
     */
    public int deleteMsgBy(long currentUserId, List<Long> msgIds, Long tenantId, Long appId) {
        //删除接收关系
        ReceiverRelationExample example = new ReceiverRelationExample();
        example.createCriteria()
            .andMsgIdIn(msgIds)
            .andReceiverIdEqualTo(currentUserId)
            .andAppIdEqualTo(appId)
            .andTenantIdEqualTo(tenantId);
        int count = receiverRelationMapper.deleteByExample(example);
        if (count == 0) {
            return 0;
        }
        //更新redis缓存
        example.clear();
        example.createCriteria()
            .andReceiverIdEqualTo(currentUserId)
            .andAppIdEqualTo(appId)
            .andTenantIdEqualTo(tenantId);
        example.orderBy("msg_id desc");
        ReceiverRelationEntity receiverRelationEntity = receiverRelationMapper.selectOneByExample(example);
        String key = messageCacheKey.getUserLastMsgidPrefix() + UserInfoHolder.get().getId() + "_" + tenantId + "_" + appId;
        // With no relations left the key is removed, so hasNewMsg reports false until a new
        // message writes it again.
        if (receiverRelationEntity == null) {
            stringRedisTemplate.delete(key);
        } else {
            stringRedisTemplate.opsForValue().set(key, receiverRelationEntity.getMsgId() + "");
        }
        return count;
    }
}
