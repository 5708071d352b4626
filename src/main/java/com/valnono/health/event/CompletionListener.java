package com.valnono.health.event;

/**
 * 事件完成监听
 */
public interface CompletionListener extends EventListener {

    /**
     * 事件已经完成
     */
    public void onDone();

}
