package com.valnono.health.pinyin.cn;

/**
 * An item that can be sorted and grouped by the pinyin of its Chinese text.
 */
public interface CN {

    /**
     * The text whose pinyin orders and groups the item (e.g. a name).
     */
    String getChinese();
}
