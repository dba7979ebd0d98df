package com.belnetia.model;

/**
 * 内置设置
 */
public class Setting {
    /** 是否打开日志文件 */
    public boolean openLog = true;
    /** 下载得版本ver */
    public int downVersionCode = 0;
    /** 客户端最后一次发送的消息 */
    public String lastText = "";
}
