/*
 * Callback that receives whether adding a memo or adding a task succeeded.
 */
package com.belnetia.teamin.view.model;

public interface MsgActionListener {
    void onMemoResult(boolean success);
    void onTaskResult(boolean success);
}
