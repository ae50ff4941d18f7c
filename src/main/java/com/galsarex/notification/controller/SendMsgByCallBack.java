/*
 * Receives callback notifications as JSON, unwraps the embedded message and forwards it to
 * MessageService.sendMsg, the same call MessageController.sendMessage makes.
 */
package com.galsarex.notification.controller;

import com.alibaba.fastjson.JSON;
import com.galsarex.notification.bo.CallBackMsgBody;
import com.galsarex.notification.exception.ParamsException;
import com.galsarex.notification.service.MessageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SendMsgByCallBack {

  private Logger log = LoggerFactory.getLogger(getClass());

  @Autowired
  private MessageService messageService;

  @PostMapping(path = "/message/v1/messages", produces = "application/json;charset=UTF-8")
  public void sendMsgByCallBack(@RequestBody CallBackMsgBody body) {
    log.info("接收回调系统通知，body = {}", JSON.toJSONString(body));
    // result.data holds the message as a JSON string, so it is parsed a second time into
    // CallBackMsgBody.Msg before its fields can be read.
    CallBackMsgBody.Msg msg = JSON.parseObject(body.getResult().getData(), CallBackMsgBody.Msg.class);
    // Both ids are required; a missing one raises ParamsException and the service is never called.
    if (msg.getAppId() == null || msg.getTenantId() == null) {
      throw new ParamsException("产线或者租户id不能为空");
    }
    messageService.sendMsg(msg.getAppId(), msg.getTenantId(), msg.getBody());
  }
}
