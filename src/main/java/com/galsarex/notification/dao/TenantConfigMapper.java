/*
 * Loads tenant_config rows; the tests expect each row's message_count to land in Redis under
 * limit_<tenantId>.
 */
package com.galsarex.notification.dao;

import com.galsarex.notification.entity.TenantConfigEntity;
import com.galsarex.notification.entity.TenantConfigExample;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TenantConfigMapper {

    List<TenantConfigEntity> selectByExample(@Param("example") TenantConfigExample example);
}
