package com.zenbelix.vesal.vesal.bean;

/**
 * WeChat prepay data, the same shape as WXPreOrderEntity (its DataBean is WXPreOrderEntity.DataBean).
 */
public class WeChatPreOrderEntity extends WXPreOrderEntity {
}
