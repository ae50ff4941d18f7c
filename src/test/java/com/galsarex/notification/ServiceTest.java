/*
 * Base of the end-to-end tests. It boots the whole application with the test profile, gives
 * MockMvc, JDBC and Redis access, and wraps MCFactory in a spy. Before each test it wipes the five
 * tables and every Redis key. send and await turn the service's later storing into waits with a
 * time limit.
 */
package com.galsarex.notification;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.xforceplus.janus.pubsub.sdk.MCFactory;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The whole service against MariaDB (database notification_test), Redis (database 15) and RabbitMQ.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
abstract class ServiceTest {

    /**
     * Tenant 7's message root; the tests append an app id or a message id to it.
     */
    static final String MESSAGES = "/7/message/v1/messages/";

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    StringRedisTemplate redis;
    @SpyBean
    MCFactory mcFactory;

    @BeforeEach
    void clean() {
        for (String table : new String[] {"message_info", "message_tag", "receiver_relation", "tenant_config", "global_msg_config"}) {
            jdbc.execute("truncate table " + table);
        }
        // Removes the limit_ and lastId_ keys as well, so no limit or last id carries over from
        // one test to the next.
        redis.delete(redis.keys("*"));
    }

    /**
     * Sends a message of app 3, tenant 7 through the POST route, waits until the listener has stored it
     * and has set its last-message-id key, and gives its id.
     */
    long send(String messageInfo) throws Exception {
        String count = "select count(*) from message_info";
        // Counting the rows before the post lets the wait notice the new message without knowing
        // its id.
        long before = jdbc.queryForObject(count, Long.class);
        mvc.perform(post(MESSAGES + 3).contentType(MediaType.APPLICATION_JSON).content(messageInfo))
            .andExpect(status().isOk());
        await(() -> jdbc.queryForObject(count, Long.class) > before);
        // Takes the highest id as the message just sent.
        String id = jdbc.queryForObject("select max(id) from message_info", String.class);
        // The id stays a String because Redis returns its values as text.
        await(() -> redis.keys("last*").stream().anyMatch(key -> id.equals(redis.opsForValue().get(key))));
        return Long.parseLong(id);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so for about 10 seconds. The final check then runs
        // once more, so a condition still false fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
