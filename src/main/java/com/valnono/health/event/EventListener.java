package com.valnono.health.event;

/**
 * 消息监听
 */
public interface EventListener {

    /**
     * 事件回调
     *
     * @param id       事件ID
     * @param wParam   整型事件参数
     * @param lParam   整型事件参数
     * @param userData 附加参数
     */
    void onEvent(int id, int wParam, int lParam, Object userData);
}
