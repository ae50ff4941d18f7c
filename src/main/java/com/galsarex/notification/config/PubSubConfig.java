/*
 * Outside the local profile, exposes one pub/sub MCFactory bean built from the pub.sub.*
 * properties, each falling back to the default after its colon when unset.
 */
package com.galsarex.notification.config;

import com.xforceplus.janus.pubsub.sdk.MCFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("!local")
public class PubSubConfig {

  @Value("${pub.sub.userName:PUBSUB_USERNAME}")
  private String pubSubUserName;
  @Value("${pub.sub.password:PUBSUB_PASSWORD}")
  private String pubSubPassword;
  @Value("${pub.sub.opsAddress:http://pubsub.example}")
  private String pubSubOpsAddress;
  @Value("${pub.sub.port:80}")
  private int pubSubPort;

  /**
   * Spring calls close on the factory when the context shuts down.
   */
  @Bean(destroyMethod = "close")
  public MCFactory mcFactory() {
    return MCFactory.getInstance(pubSubUserName, pubSubPassword, pubSubOpsAddress, pubSubPort);
  }
}
