package com.belsato.hapseemate.ui.other.picker

/**
 * Wheel Zeiger数据接口
 */
interface WheelAdapter {
    /**
     * 获取对应的项
     */
    fun getValue(position: Int): String?

    /**
     * 返回最大的有效值的位置
     */
    fun getMaxIndex(): Int

    /**
     * 获取最小的有效值的位置
     */
    fun getMinIndex(): Int

    /**
     * 返回选定的位置
     */
    fun getPosition(vale: String): Int

    /**
     * 获取一个包含最大长度的文本字符串
     */
    fun getTextWithMaximumLength(): String
}
