/*
 * Reads and changes receiver_relation rows, one row for each receiver of a message, located by
 * app, tenant, receiver and message.
 */
package com.galsarex.notification.dao;

import com.galsarex.notification.entity.ReceiverRelationEntity;
import com.galsarex.notification.entity.ReceiverRelationExample;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ReceiverRelationMapper {

    /**
     * Inserts every copy of a message in one statement, writing only the columns named in
     * selective.
     */
    int batchInsertSelective(@Param("list") List<ReceiverRelationEntity> list, @Param("selective") ReceiverRelationEntity.Column... selective);

    int updateByExampleSelective(@Param("record") ReceiverRelationEntity record, @Param("example") ReceiverRelationExample example);

    /**
     * The first row in the example's order, or null.
     */
    ReceiverRelationEntity selectOneByExample(@Param("example") ReceiverRelationExample example);

    /**
     * Returns the number of deleted rows, as MyBatis does for a delete.
     */
    int deleteByExample(@Param("example") ReceiverRelationExample example);
}
