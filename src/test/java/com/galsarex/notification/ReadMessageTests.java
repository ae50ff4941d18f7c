/*
 * Drives the read routes end to end through MockMvc. Each test sends messages with the inherited
 * send, which waits until they are stored, and then reads them as a chosen user through as, which
 * sets the x-userinfo header. The checks cover the new-message flag, paged and filtered lists,
 * detail, marking as read, and deleting, including the per-user last-id key in Redis.
 */
package com.galsarex.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class ReadMessageTests extends ServiceTest {

    /**
     * A SINGLE message to user 1001 only; String.format fills in the one tag first and then the
     * title.
     */
    static final String TO_1001 = "{\"scope\":\"SINGLE\",\"receiverIds\":[1001],\"tags\":[\"%s\"],\"title\":\"%s\"}";

    @Test
    void hasNewComparesTheLastMessageIdOfUserOrAppOrAll() throws Exception {
        // single asks as a user of app 3; global asks about app 5, which the APP_GLOBAL message
        // below names.
        String single = MESSAGES + "3/new-messages?queryType=SINGLE&lastMsgId=";
        String global = MESSAGES + "5/new-messages?queryType=GLOBAL&lastMsgId=";
        as(1001, get(single + 0)).andExpect(jsonPath("$.result").value(false));
        long id = send(String.format(TO_1001, "bill", "first"));
        // One below the new id the flag is true; at the id itself it is false.
        as(1001, get(single + (id - 1))).andExpect(jsonPath("$.result").value(true));
        as(1001, get(single + id)).andExpect(jsonPath("$.result").value(false));
        // User 1002 received nothing, so the flag stays false for that user even at lastMsgId 0.
        as(1002, get(single + 0)).andExpect(jsonPath("$.result").value(false));
        // With no x-userinfo header there is no current user, so the route answers 401.
        mvc.perform(get(single + 0)).andExpect(status().isUnauthorized());

        // Grants sender 9 both global scopes; without these rows the sends below would be refused
        // with 403.
        jdbc.update("insert into global_msg_config (user_id, type) values (9, 'APP_GLOBAL'), (9, 'GLOBAL')");
        id = send("{\"scope\":\"APP_GLOBAL\",\"senderId\":9,\"receiverAppIds\":[5],\"title\":\"app\"}");
        // A GLOBAL query needs no user header: app 5 sees the APP_GLOBAL message that names it.
        mvc.perform(get(global + (id - 1))).andExpect(jsonPath("$.result").value(true));
        // App 6 is not among the receiverAppIds, so even at lastMsgId 0 it has nothing new.
        mvc.perform(get(MESSAGES + "6/new-messages?queryType=GLOBAL&lastMsgId=0")).andExpect(jsonPath("$.result").value(false));
        id = send("{\"scope\":\"GLOBAL\",\"senderId\":9,\"title\":\"all\"}");
        // A GLOBAL message reaches app 6 as well.
        mvc.perform(get(MESSAGES + "6/new-messages?queryType=GLOBAL&lastMsgId=" + (id - 1))).andExpect(jsonPath("$.result").value(true));
        // At the GLOBAL message's id, app 5 sees nothing newer; its own APP_GLOBAL message has a
        // lower id.
        mvc.perform(get(global + id)).andExpect(jsonPath("$.result").value(false));
    }

    @Test
    void listPagesTheUsersOrTheGlobalMessagesByTagAndOrder() throws Exception {
        long first = send(String.format(TO_1001, "bill", "first"));
        long second = send(String.format(TO_1001, "news", "second"));
        String list = MESSAGES + "3/my-messages?queryType=SINGLE&page=1&size=";
        // With size 1, total and unreadCount still count both messages, maxMsgId is the newest id,
        // and the default order puts second first.
        as(1001, get(list + 1)).andExpect(jsonPath("$.result.total").value(2))
            .andExpect(jsonPath("$.result.unreadCount").value(2))
            .andExpect(jsonPath("$.result.maxMsgId").value(second))
            .andExpect(jsonPath("$.result.messages.length()").value(1))
            .andExpect(jsonPath("$.result.messages[0].title").value("second"));
        // With sortBy=+createTime the first message leads the page.
        as(1001, get(list + 10 + "&sortBy=+createTime")).andExpect(jsonPath("$.result.messages[0].id").value(first));
        // tag=bill keeps only the message tagged bill.
        as(1001, get(list + 10 + "&tag=bill")).andExpect(jsonPath("$.result.total").value(1))
            .andExpect(jsonPath("$.result.messages[0].title").value("first"));
        // User 1002 received neither message.
        as(1002, get(list + 10)).andExpect(jsonPath("$.result.total").value(0));

        jdbc.update("insert into global_msg_config (user_id, type) values (9, 'GLOBAL')");
        long global = send("{\"scope\":\"GLOBAL\",\"senderId\":9,\"title\":\"all\"}");
        // User 1002 has no SINGLE messages, yet a GLOBAL list of app 3 shows the global message.
        as(1002, get(MESSAGES + "3/my-messages?queryType=GLOBAL&page=1&size=10")).andExpect(jsonPath("$.result.total").value(1))
            .andExpect(jsonPath("$.result.messages[0].id").value(global));
    }

    @Test
    void detailGivesTheMessageWithTagsAndTheUsersStatusOnlyToItsReceiver() throws Exception {
        long id = send(String.format(TO_1001, "bill", "first"));
        // A fresh copy has status 0, unread.
        as(1001, get(MESSAGES + id)).andExpect(jsonPath("$.result.title").value("first"))
            .andExpect(jsonPath("$.result.tags[0]").value("bill"))
            .andExpect(jsonPath("$.result.status").value(0));
        // A user with no copy gets 404 rather than the message.
        as(1002, get(MESSAGES + id)).andExpect(status().isNotFound());
        // id + 1 names no stored message, so it is also 404.
        as(1001, get(MESSAGES + (id + 1))).andExpect(status().isNotFound());
    }

    @Test
    void markReadSetsStatusAndReadTimeOfTheUsersRow() throws Exception {
        long id = send(String.format(TO_1001, "bill", "first"));
        as(1001, put(MESSAGES + id + "/status")).andExpect(status().isOk());
        // After the PUT, status is 1 and readTime has a value.
        as(1001, get(MESSAGES + id)).andExpect(jsonPath("$.result.status").value(1))
            .andExpect(jsonPath("$.result.readTime").isNotEmpty());
        // User 1002 has no copy to mark, so 404.
        as(1002, put(MESSAGES + id + "/status")).andExpect(status().isNotFound());
    }

    @Test
    void deleteRemovesTheUsersRowsAndMovesTheLastIdKey() throws Exception {
        long first = send(String.format(TO_1001, "bill", "first"));
        long second = send(String.format(TO_1001, "news", "second"));
        // The response message carries the deleted count, [1].
        as(1001, delete(MESSAGES + "3/my-messages").contentType(MediaType.APPLICATION_JSON).content("[" + second + "]"))
            .andExpect(jsonPath("$.message").value("成功删除 [1] 条消息"));
        as(1001, get(MESSAGES + "3/my-messages?queryType=SINGLE&page=1&size=10")).andExpect(jsonPath("$.result.total").value(1));
        // The key is lastId_<user>_<tenant>_<app>. Once second's row is gone, it holds first's id,
        // the highest that remains.
        assertEquals(String.valueOf(first), redis.opsForValue().get("lastId_1001_7_3"));
        as(1001, delete(MESSAGES + "3/my-messages").contentType(MediaType.APPLICATION_JSON).content("[" + first + "]"));
        // With no rows left for user 1001, the key is removed rather than left at an old id.
        assertFalse(redis.hasKey("lastId_1001_7_3"));
    }

    private ResultActions as(long userId, MockHttpServletRequestBuilder request) throws Exception {
        // Sends {"id":userId} as x-userinfo, which UserInfoFilter turns into the current user for
        // this one request.
        return mvc.perform(request.header("x-userinfo", "{\"id\":" + userId + "}"));
    }
}
