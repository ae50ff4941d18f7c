/*
 * Loads tenant message-count limits from the database and keeps their Redis copies in step.
 * queryConfigLimit uses an example with no criteria, so it returns every tenant config row. The
 * startup runner seeds Redis from it, and updateTenantConfig refreshes Redis daily.
 */
package com.galsarex.notification.service;

import com.galsarex.notification.dao.TenantConfigMapper;
import com.galsarex.notification.entity.TenantConfigEntity;
import com.galsarex.notification.entity.TenantConfigExample;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ConfigService {
  private Logger logger = LoggerFactory.getLogger(getClass());

  @Autowired
  private TenantConfigMapper tenantConfigMapper;
  @Autowired
  private StringRedisTemplate stringRedisTemplate;
  @Autowired
  private MessageValidate messageValidate;

  public List<TenantConfigEntity> queryConfigLimit() {
    TenantConfigExample example = new TenantConfigExample();
    return tenantConfigMapper.selectByExample(example);
  }

  /**
   * The cron fires at 00:00:00 every day. Only keys already in Redis are rewritten, so a tenant
   * with a config row but no key is not added here.
   */
  @Scheduled(cron = "0 0 0 1/1 * ?")
  public void updateTenantConfig() {
    try {
      Set<String> keys = stringRedisTemplate.keys(
          messageValidate.getMessageCountConfigPrefix() + "*");
      if (keys == null) {
        return;
      }
      queryConfigLimit().forEach(tenantConfigEntity -> {
            String key = messageValidate.getMessageCountConfigPrefix() + tenantConfigEntity
                .getTenantId();
            if (keys.contains(key)) {
              stringRedisTemplate.opsForValue().set(
                  messageValidate.getMessageCountConfigPrefix() + tenantConfigEntity.getTenantId(),
                  tenantConfigEntity.getMessageCount() + "");
              // Removing each matched key leaves only unconfigured keys for the loop below. For
              // example, keys {p1, p2} with a config row only for tenant 1 set p1 from the
              // database and p2 to the default.
              keys.remove(key);
            }
          }
      );

      // keys without a tenant config fall back to the default limit
      for (String key : keys) {
        stringRedisTemplate.opsForValue().set(key, messageValidate.getMsgLimit());
      }
    } catch (Exception e) {
      logger.warn("update tenant limit config fail!", e);
    }
  }

}
