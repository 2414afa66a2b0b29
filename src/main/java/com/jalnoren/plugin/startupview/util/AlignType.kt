/*
 * Holds the two text-alignment values, LEFT and CENTER, as string constants.
 */
package com.jalnoren.plugin.startupview.util

/**
 * 对齐类型
 */
object AlignType {
    const val ALIGN_LEFT = "LEFT"
    const val ALIGN_CENTER = "CENTER"
}
