package com.df.pomelo

/**
 * 消息推送类型
 */
enum class PushMsgType {
  //0无效
  invalid,
  //1弹出消息
  popMsg,
  //2审批申请
  newApprove,
}
