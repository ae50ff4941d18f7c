/*
 * REST implementation of MessageApi that turns each request into one MessageService call and wraps
 * the result in a BaseResponse. Listing and deleting read the current user from UserInfoHolder and
 * throw UserNotFoundException when none is bound; the other endpoints pass only app, tenant and
 * message ids. Responses that carry data set the same fixed code string, while send, status update
 * and delete return BaseResponse.Ok().
 */
package com.galsarex.notification.controller;

import com.google.common.base.Stopwatch;
import com.galsarex.noification.api.MessageApi;
import com.galsarex.noification.model.BaseResponse;
import com.galsarex.noification.model.MessageDetail;
import com.galsarex.noification.model.MessageInfo;
import com.galsarex.noification.model.MessagePage;
import com.galsarex.noification.model.QueryType;
import com.galsarex.notification.bo.MessageQueryCondition;
import com.galsarex.notification.exception.UserNotFoundException;
import com.galsarex.notification.service.MessageService;
import com.xforceplus.tenant.security.core.context.UserInfoHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MessageController implements MessageApi {

  private Logger logger = LoggerFactory.getLogger(MessageController.class);

  @Autowired
  private MessageService messageService;

  @Override
  public BaseResponse queryHasNewMsg(long appId, long tenantId, long lastMsgId, QueryType queryType) {
    boolean hasNewMsg = messageService.hasNewMsg(appId, tenantId, lastMsgId, queryType);
    BaseResponse<Boolean> response = new BaseResponse<>();
    response.setCode("NTCTZZ0001");
    response.setResult(hasNewMsg);
    return response;
  }

  @Override
  public BaseResponse sendMessage(Long appId, Long tenantId, MessageInfo messageInfo) {
    logger.info("tenantId = {} send msg = {}", tenantId, messageInfo);
    messageService.sendMsg(appId, tenantId, messageInfo);
    return BaseResponse.Ok();
  }

  @Override
  public BaseResponse<MessagePage> queryMessages(long appId, long tenantId, QueryType queryType, String tag,
      String sortBy, int pageNo, int pageSize) {
    // The stopwatch spans the user check, the condition build and the query. Its elapsed
    // milliseconds are logged only on success, because an exception skips the log line.
    Stopwatch stopwatch = Stopwatch.createStarted();
    if (UserInfoHolder.get() == null) {
      throw new UserNotFoundException("获取当前用户失败!");
    }
    // Page numbers start at 1 and are turned into a row offset: pageNo 3 with pageSize 20 gives
    // offset 40, and pageNo 0 gives a negative offset.
    MessageQueryCondition condition = new MessageQueryCondition(appId, tenantId,UserInfoHolder.get().getId(),
        tag, sortBy, (pageNo-1)*pageSize, pageSize, queryType);
    MessagePage messageList = messageService.queryMessagesBy(condition);

    BaseResponse<MessagePage> response = new BaseResponse<>();
    response.setResult(messageList);
    response.setCode("NTCTZZ0001");
    logger.info("queryMsg elapsed time {} ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
    return response;
  }


  @Override
  public BaseResponse reStatus(long messageId, long tenantId) {
    // The service takes tenantId first and messageId second, the reverse of this endpoint's
    // parameter order.
    messageService.updateMsgStatus(tenantId, messageId);
    return BaseResponse.Ok();
  }

  @Override
  public BaseResponse<MessageDetail> queryMessage(long messageId, long tenantId) {
    MessageDetail messageDetail = messageService.queryMsgDetail(messageId);
    BaseResponse<MessageDetail> response = new BaseResponse<>();
    response.setResult(messageDetail);
    response.setCode("NTCTZZ0001");
    return response;
  }

  @Override
  public BaseResponse deleteMsg(Long appId, Long tenantId, List<Long> msgIds) {
    if (UserInfoHolder.get() == null) {
      throw new UserNotFoundException("获取当前用户失败!");
    }
    long currentUserId = UserInfoHolder.get().getId();
    int deleteMsgCount = messageService.deleteMsgBy(currentUserId, msgIds, tenantId, appId);
    BaseResponse baseResponse = BaseResponse.Ok();
    // The response text reports the count the service returned, so two deleted messages give "[2]"
    // in the message.
    baseResponse.setMessage(String.format("成功删除 [%s] 条消息", deleteMsgCount));
    return baseResponse;
  }
}
