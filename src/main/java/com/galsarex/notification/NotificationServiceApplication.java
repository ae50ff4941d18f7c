/*
 * Boots the notification service with scheduling, MyBatis mappers from the dao package and Apollo
 * configuration, scanning components under both its own package and com.xforceplus. Once the
 * context is up, the run hook copies each tenant's configured message count from the database into
 * Redis. Each key is the MessageValidate message-count prefix followed by the tenant id.
 */
package com.galsarex.notification;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;
import com.galsarex.notification.entity.TenantConfigEntity;
import com.galsarex.notification.service.ConfigService;
import com.galsarex.notification.service.MessageValidate;

import java.util.List;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = {"com.galsarex.notification", "com.xforceplus"})
@EnableScheduling
@MapperScan(value = {"com.galsarex.notification.dao"})
@EnableApolloConfig
public class NotificationServiceApplication implements CommandLineRunner {

    @Autowired
    private ConfigService configService;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private MessageValidate messageValidate;

    public static void main(String[] args) {
        SpringApplication.run(NotificationServiceApplication.class, args);
    }

    @Override
    public void run(String... args) throws Exception {
        List<TenantConfigEntity> tenantConfigEntities = configService.queryConfigLimit();
        for (TenantConfigEntity tenantConfigEntity : tenantConfigEntities) {
            // setIfAbsent leaves a key that already exists untouched, so a restart does not
            // overwrite values written earlier. For example, tenant 7 gets key prefix+"7" only if
            // that key is missing. ConfigService.updateTenantConfig refreshes existing keys each
            // day.
            stringRedisTemplate.opsForValue().setIfAbsent(messageValidate.getMessageCountConfigPrefix() + tenantConfigEntity.getTenantId(), tenantConfigEntity.getMessageCount()+"");
        }
    }
}
