/*
 * Declares the message service's HTTP routes under one tenant's path, each answering JSON wrapped
 * in BaseResponse. Messages are sent to an app as MessageInfo, listed or checked for newness per
 * app and QueryType, and fetched, marked read or deleted by id. The current user is no parameter
 * here; the tests pass it in the x-userinfo header.
 */
package com.galsarex.noification.api;

import com.galsarex.noification.model.BaseResponse;
import com.galsarex.noification.model.MessageDetail;
import com.galsarex.noification.model.MessageInfo;
import com.galsarex.noification.model.MessagePage;
import com.galsarex.noification.model.QueryType;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping(path = "/{tenantId}/message/v1/messages", produces = "application/json;charset=UTF-8")
public interface MessageApi {

    /**
     * Result is a boolean: the tests get true at lastMsgId = id - 1 and false at id, so only a
     * higher id counts as new.
     */
    @GetMapping("/{appId}/new-messages")
    BaseResponse queryHasNewMsg(@PathVariable long appId, @PathVariable long tenantId,
        @RequestParam long lastMsgId, @RequestParam QueryType queryType);

    @PostMapping("/{appId}")
    BaseResponse sendMessage(@PathVariable Long appId, @PathVariable Long tenantId, @RequestBody MessageInfo messageInfo);

    /**
     * The tests ask page=1 for the first page; tag and sortBy may be left out.
     */
    @GetMapping("/{appId}/my-messages")
    BaseResponse<MessagePage> queryMessages(@PathVariable long appId, @PathVariable long tenantId,
        @RequestParam QueryType queryType, @RequestParam(required = false) String tag,
        @RequestParam(required = false) String sortBy, @RequestParam("page") int pageNo, @RequestParam("size") int pageSize);

    @PutMapping("/{messageId}/status")
    BaseResponse reStatus(@PathVariable long messageId, @PathVariable long tenantId);

    @GetMapping("/{messageId}")
    BaseResponse<MessageDetail> queryMessage(@PathVariable long messageId, @PathVariable long tenantId);

    @DeleteMapping("/{appId}/my-messages")
    BaseResponse deleteMsg(@PathVariable Long appId, @PathVariable Long tenantId, @RequestBody List<Long> msgIds);
}
