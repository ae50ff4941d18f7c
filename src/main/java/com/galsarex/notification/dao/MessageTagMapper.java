/*
 * Reads and inserts message_tag rows, one row for each tag of a message.
 */
package com.galsarex.notification.dao;

import com.galsarex.notification.entity.MessageTagEntity;
import com.galsarex.notification.entity.MessageTagExample;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MessageTagMapper {

    List<MessageTagEntity> selectByExample(@Param("example") MessageTagExample example);

    /**
     * Inserts the whole list in one statement; selective names, by Column, the columns to write.
     */
    int batchInsertSelective(@Param("list") List<MessageTagEntity> list, @Param("selective") MessageTagEntity.Column... selective);
}
