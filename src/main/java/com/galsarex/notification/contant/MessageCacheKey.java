/*
 * Builds Redis key names for last message IDs by prepending the configured spring.redis.prefix, so
 * changing that property moves all these keys together; with prefix "n:" the user prefix becomes
 * "n:lastId_".
 */
package com.galsarex.notification.contant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MessageCacheKey {

  @Value("${spring.redis.prefix:}")
  private String globalPrefix;

  /**
   * 用户最后一条消息ID的缓存key前缀：${globalPrefix}lastId_
   */
  public String getUserLastMsgidPrefix() {
    return globalPrefix + "lastId_";
  }

  /**
   * 产品最后一条消息ID的缓存key前缀：${globalPrefix}last_system_
   */
  public String getAppLastMsgidPrefix() {
    return globalPrefix + "last_system_";
  }

  /**
   * 全局最后一条消息ID的缓存key：${globalPrefix}last_system
   */
  public String getGlobalLastMsgidKey(){
    // The global key is the product prefix without its trailing underscore, so it cannot equal any
    // product key.
    return globalPrefix + "last_system";
  }
}
