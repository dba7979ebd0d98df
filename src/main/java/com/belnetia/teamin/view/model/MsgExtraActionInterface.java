package com.belnetia.teamin.view.model;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 行为到页面的请求接口
 */

public interface MsgExtraActionInterface {
    /**
     * 增加备忘
     * @param listener
     */
    void addMemo(MsgActionListener listener) ;

    /**
     * 加入任务列表
     * @param activity
     * @param taskType 任务类型
     */
    void addTask(Activity activity, int taskType) ;

    /**
     * 跳转到任务管理界面
     * @param taskId
     */
    void gotoTask(String taskId) ;

    /**
     * 播放语音 ,只有语音模式会调用
     * @param imageView
     */
    void play(ImageView imageView) ;

    /**
     * 停止语音播放,只有语音模式调用
     */
    void stop() ;

    /**
     * 是否允许包含于任务关系
     * @return
     */
    boolean isTaskable();
}
