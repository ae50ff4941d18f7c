/*
 * Drives sending end to end. A send through the POST route or the callback route stores the
 * message with one receiver_relation row per receiver and its tags, lowers the tenant's limit key
 * in Redis, and publishes through MCFactory, whose spy lets the tests check the published content.
 * Other tests check the rules that refuse sends, and the startup and daily copies of tenant_config
 * into limit keys.
 */
package com.galsarex.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.galsarex.notification.service.ConfigService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultMatcher;

class SendMessageTests extends ServiceTest {

    /**
     * Two SINGLE receivers and one tag, so one message row, two relation rows and one tag row.
     */
    static final String TO_TWO = "{\"scope\":\"SINGLE\",\"receiverIds\":[1001,1002],\"tags\":[\"bill\"],\"title\":\"Invoice\",\"content\":\"ready\"}";

    @Autowired
    NotificationServiceApplication application;
    @Autowired
    ConfigService configService;

    @Test
    void startCopiesTenantLimitsIntoRedisKeepingExistingKeys() throws Exception {
        jdbc.update("insert into tenant_config (tenant_id, message_count) values (7, 50), (8, 60)");
        // Tenant 7 has no key yet; tenant 8 already has limit_8 = 5.
        redis.opsForValue().set("limit_8", "5");
        // run fills only missing keys: limit_7 becomes 50, and limit_8 stays 5.
        application.run();
        assertEquals("50", redis.opsForValue().get("limit_7"));
        assertEquals("5", redis.opsForValue().get("limit_8"));
    }

    @Test
    void apiDocsListTheRoutesWithTheUserHeader() throws Exception {
        // The generated docs must list the x-userinfo header on the list route, although
        // MessageApi declares no such parameter.
        mvc.perform(get("/v2/api-docs")).andExpect(status().isOk())
            .andExpect(jsonPath("$.paths['/{tenantId}/message/v1/messages/{appId}/my-messages'].get.parameters[?(@.name == 'x-userinfo')]").exists());
    }

    @Test
    void sentMessageIsStoredForEachReceiverAndTakenOffTheDailyCount() throws Exception {
        long id = send(TO_TWO);
        // Two receivers give two relation rows, under app 3 and tenant 7 taken from the path.
        assertEquals(2, jdbc.queryForObject("select count(*) from receiver_relation where msg_id = ? and app_id = 3 and tenant_id = 7", Long.class, id));
        assertEquals("bill", jdbc.queryForObject("select tag from message_tag where msg_id = ?", String.class, id));
        assertEquals(String.valueOf(id), redis.opsForValue().get("lastId_1002_7_3"));
        // A tenant without config starts from 100000, the default the daily reset test expects;
        // two receivers leave 99998. await polls because the key may change after the response.
        await(() -> "99998".equals(redis.opsForValue().get("limit_7")));
        // timeout waits up to 5000 ms for the spy to see a published message whose content carries
        // the title.
        verify(mcFactory, timeout(5000)).sendMessage(argThat(message -> message.getContent().contains("Invoice")));
    }

    @Test
    void callbackSendsTheMessageOfItsData() throws Exception {
        // The callback's data is itself a JSON string: app 3, tenant 7 and TO_TWO as the body,
        // nested under result.data.
        String data = JSON.toJSONString(Map.of("appId", 3, "tenantId", 7, "body", JSON.parse(TO_TWO)));
        mvc.perform(post("/message/v1/messages").contentType(MediaType.APPLICATION_JSON)
            .content(JSON.toJSONString(Map.of("result", Map.of("data", data))))).andExpect(status().isOk());
        // The rows may appear after the response, so the test polls for both of them.
        await(() -> jdbc.queryForObject("select count(*) from receiver_relation where app_id = 3 and tenant_id = 7", Long.class) == 2);

        // Data that holds only appId, with no tenant or body, is refused with 400.
        mvc.perform(post("/message/v1/messages").contentType(MediaType.APPLICATION_JSON)
            .content("{\"result\":{\"data\":\"{\\\"appId\\\":3}\"}}")).andExpect(status().isBadRequest());
    }

    @Test
    void sendRulesRefuseBadMessages() throws Exception {
        // SINGLE without receiverIds gets 400, and GLOBAL without senderId gets 400.
        sendAnswers("{\"scope\":\"SINGLE\",\"title\":\"t\"}", status().isBadRequest());
        sendAnswers("{\"scope\":\"GLOBAL\",\"title\":\"t\"}", status().isBadRequest());
        // Sender 9 has no global_msg_config row yet, so 403.
        sendAnswers("{\"scope\":\"GLOBAL\",\"senderId\":9,\"title\":\"t\"}", status().isForbidden());
        jdbc.update("insert into global_msg_config (user_id, type) values (9, 'APP_GLOBAL')");
        // An APP_GLOBAL row does not grant GLOBAL.
        sendAnswers("{\"scope\":\"GLOBAL\",\"senderId\":9,\"title\":\"t\"}", status().isForbidden());
        // Even with the right granted, APP_GLOBAL without receiverAppIds gets 403.
        sendAnswers("{\"scope\":\"APP_GLOBAL\",\"senderId\":9,\"title\":\"t\"}", status().isForbidden());
        sendAnswers("{\"scope\":\"APP_GLOBAL\",\"senderId\":9,\"receiverAppIds\":[3],\"title\":\"t\"}", status().isOk());
        // The app-global copy is stored with app 3 as its receiver_id, in one row.
        await(() -> jdbc.queryForObject("select count(*) from receiver_relation where receiver_id = 3", Long.class) == 1);

        // A limit of 1 cannot cover two receivers, so the send gets 429.
        redis.opsForValue().set("limit_7", "1");
        sendAnswers(TO_TWO, status().isTooManyRequests());
    }

    @Test
    void dailyResetSetsLimitsBackToConfigOrDefault() {
        jdbc.update("insert into tenant_config (tenant_id, message_count) values (7, 50)");
        redis.opsForValue().set("limit_7", "3");
        redis.opsForValue().set("limit_8", "1");
        // Both keys are reset: tenant 7 to its configured 50, and tenant 8, which has no config
        // row, to 100000.
        configService.updateTenantConfig();
        assertEquals("50", redis.opsForValue().get("limit_7"));
        assertEquals("100000", redis.opsForValue().get("limit_8"));
    }

    private void sendAnswers(String messageInfo, ResultMatcher status) throws Exception {
        // Posts to app 3 of tenant 7 without a user header.
        mvc.perform(post(MESSAGES + 3).contentType(MediaType.APPLICATION_JSON).content(messageInfo)).andExpect(status);
    }
}
