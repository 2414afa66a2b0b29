package com.jalnoren.plugin.parentcenter.data

import com.jalnoren.utils.LogUtil
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 积分计算器
 */
class ScoreCalculator {

    /**
     * 计算游戏积分
     * @param productAge 产品推荐年龄
     * @param userAge 用户真实年龄
     * @param playTime 游戏时长
     * @param playCount 游戏次数
     * @return 游戏积分
     */
    fun calculateScore(productAge: Int, userAge: Int, playTime: Long, playCount: Int): Int {
        // 计算年龄得分
        val ageScore = calculateAgeScore(productAge, userAge)
        
        // 计算游戏次数得分
        val playCountScore = calculatePlayCountScore(playCount.toFloat())
        
        // 计算游戏时长得分
        val playTimeScore = calculatePlayTimeScore(playTime)
        
        // 综合得分 = 年龄得分 + 游戏次数得分 + 游戏时长得分
        var totalScore = ageScore + playCountScore + playTimeScore

        // A positive total below 1 is lifted to 1 so any play earns at least one point; zero or
        // negative totals are left alone.
        if (totalScore < 1 && totalScore > 0) {
            totalScore = 1f
        }
        // Math.round on a Float rounds half up, e.g. 2.5 gives 3 and 1.49 gives 1.
        val finalScore = Math.round(totalScore)

        // The three part scores are computed a second time just for this log line; they are pure,
        // so the values match.
        LogUtil.e(" 产品年龄 $productAge 用户年龄 $userAge 游戏时长 $playTime 游戏次数 $playCount " +
                "年龄得分 ${calculateAgeScore(productAge, userAge)} 游戏次数得分 ${calculatePlayCountScore(playCount.toFloat())} " +
                "游戏时长得分 ${calculatePlayTimeScore(playTime)} 最终游戏得分 $finalScore")
        return finalScore
    }
    
    /**
     * 计算年龄得分
     * 计算方法：- 产品年龄不大于用户真实年龄时不得分；
                - 超出用户真实年龄后每岁积0.3分，比如用户真实年龄2岁，产品年龄6岁，则积0.3*（6-2）=1.2，最终得1分（四舍五入）
     * @param productAge 产品推荐年龄
     * @param userAge 用户真实年龄
     * @return 年龄得分
     */
    private fun calculateAgeScore(productAge: Int, userAge: Int): Long {
        // An equal or older user earns nothing, e.g. productAge 3 and userAge 5 gives 0.
        if (productAge <= userAge) {
            return 0
        }
        // 超出后每岁积0.3分，四舍五入
        val score = (0.3f * (productAge - userAge)).roundToInt()
        // Example: productAge 6, userAge 2 gives 0.3*4 = 1.2, which rounds to 1.
        return score.toLong()
    }
    
    /**
     * 计算游戏次数得分
     * 计算方法：5/3 除以次数再加 1/3
     * @param playCount 游戏次数
     * @return 游戏次数得分
     */
    private fun calculatePlayCountScore(playCount: Float): Float {
        // One play gives 1.667+0.333 = 2, five plays give about 0.667. Zero plays earn nothing.
        if (playCount <= 0) {
            return 0f
        }
        return 1.6666666f / playCount + 0.33333334f
    }
    
    /**
     * 计算游戏时长得分
     * 计算方法：时长不大于0时不得分；小于360时得 sqrt(时长/90)；否则得2分
     * @param playTime 游戏时长
     * @return 游戏时长得分
     */
    private fun calculatePlayTimeScore(playTime: Long): Float {
        if (playTime <= 0) {
            return 0f
        }
        // At 90 the score is 1, and just under 360 it approaches 2, so the curve meets the flat 2
        // with no jump.
        return if (playTime < 360) {
            sqrt((playTime / 90f))
        } else {
            2f
        }
    }
}
