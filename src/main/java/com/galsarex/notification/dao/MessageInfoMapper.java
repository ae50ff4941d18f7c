package com.galsarex.notification.dao;

import com.galsarex.notification.entity.MessageInfoEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MessageInfoMapper {

    /**
     * Puts the generated id into the record.
     */
    int insertSelective(MessageInfoEntity record);

    /**
     * Gives null when no row has the id.
     */
    MessageInfoEntity selectByPrimaryKey(Long id);
}
