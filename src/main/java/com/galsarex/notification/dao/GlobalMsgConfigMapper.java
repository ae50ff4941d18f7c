/*
 * Counts the global_msg_config rows that match the example; the tests let a sender use a scope by
 * inserting such a row.
 */
package com.galsarex.notification.dao;

import com.galsarex.notification.entity.GlobalMsgConfigExample;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface GlobalMsgConfigMapper {

    long countByExample(@Param("example") GlobalMsgConfigExample example);
}
