package com.jalnoren.plugin.timer.rest;

import com.jalnoren.managers.PluginManager;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.PCKeyChainUtils;
import com.jalnoren.utils.TimeUtil;

/**
 * 描述：夜间休息判断器（单例）
 *
 * <p>根据家长中心设置的起床时间（PC_WakeTime）和睡觉时间（PC_SleepTime）
 * 判断当前是否处于夜间休息时段，并在条件允许时启停 TimerSystem 的计时。
 * 国际版或未集成 Timer 插件时跳过。
 *
 * <p><b>时间比较：</b>
 * <ol>
 *   <li><b>边界处理</b>：00:00 按 24:00 计算</li>
 *   <li><b>默认时段</b>：起床 07:00，睡觉 23:00</li>
 *   <li><b>当前时间获取</b>：取当前时间字符串第 11 位之后的 HH:mm:ss 部分</li>
 * </ol>
 */
public class NightRestChecker {

    /** 为 true 时才启停 TimerSystem 的计时 */
    public boolean nightRestEnabled;

    /** 为 true 时不再判定为夜间休息 */
    private boolean restSuppressed;

    /**
     * 获取单例实例
     *
     * @return NightRestChecker 单例
     */
    public static NightRestChecker getInstance() {
        return NightRestHolder.INSTANCE;
    }

    /** 单例持有者类（线程安全的延迟初始化） */
    private static class NightRestHolder {
        private static final NightRestChecker INSTANCE = new NightRestChecker();
    }

    /**
     * 启动计时（如果条件允许）
     */
    public void startTimerIfAllowed() {
        // Each start or stop passes three gates in turn: international build or missing Timer
        // plugin, international build on a domestic channel, then nightRestEnabled.
        if (isTimerDisabled()) return;
        // 国内渠道的国际版跳过
        if (ApkUtil.isDomesticChannelInternationalApp()) return;

        // 未启用时跳过
        if (!nightRestEnabled) return;
        TimerSystem.getInstance().startTimer();
    }

    /**
     * 停止计时（如果条件允许）
     */
    public void stopTimerIfAllowed() {
        if (isTimerDisabled()) return;
        // 国内渠道的国际版跳过
        if (ApkUtil.isDomesticChannelInternationalApp()) return;

        // 未启用时跳过
        if (!nightRestEnabled) return;
        TimerSystem.getInstance().stopTimer();
    }

    /**
     * 判断是否不处理计时（国际版或未集成 Timer 插件）
     *
     * @return true 不处理，false 正常处理
     */
    private boolean isTimerDisabled() {
        return ApkUtil.isInternationalApp() || !PluginManager.get().checkPluginIsExist("Timer");
    }

    /**
     * 将时间字符串（HH:mm 或 HH:mm:ss）转换为秒数
     *
     * <p><b>边界处理：</b>00:00 按 24:00 计算。
     *
     * @param timeStr 时间字符串（格式：HH:mm 或 HH:mm:ss）
     * @return 从 00:00:00 开始的总秒数
     */
    private long timeToSeconds(String timeStr) {
        // Splitting on ':' gives two parts for the stored "HH:mm" settings and three for the
        // clock's "HH:mm:ss"; fewer than two parts makes parts[1] throw.
        String[] parts = timeStr.split(":");
        // 边界处理：00:00 强制转为 24:00
        if (parts.length >= 2 && parts[0].equals("00") && parts[1].equals("00")) {
            // Midnight becomes 86400 seconds, so a wake or sleep setting of "00:00" lands at the
            // end of the day; a sleep time of 00:00 then only matches at 00:00:00 itself, not all
            // day.
            parts[0] = "24";
        }
        int hours = IntegerUtil.str2Int(parts[0]);
        int minutes = IntegerUtil.str2Int(parts[1]);
        // Multiplying by long literals keeps the sum in long; for example "23:00" gives 82800 and
        // "07:00" gives 25200.
        long totalSeconds = hours * 3600L + minutes * 60L;
        if (parts.length == 3) {
            totalSeconds += IntegerUtil.str2Int(parts[2]);
        }
        return totalSeconds;
    }

    /**
     * 判断当前时间是否在夜间休息区间
     *
     * <p>时间范围验证逻辑：
     * <ul>
     *   <li>默认允许使用时间：7:00:00 ~ 23:00:00</li>
     *   <li>当前时间不晚于起床时间或不早于睡觉时间，即为夜间休息</li>
     * </ul>
     *
     * @return true 当前为夜间休息时间，false 可以正常使用
     */
    public boolean isNightRestActive() {
        // 夜间休息开关
        String nightRestEnabled = PCKeyChainUtils.INSTANCE.getValues("PC_NightRest", "1");
        // 已被标记不再判定，或开关未开启
        if (restSuppressed || !"1".equals(nightRestEnabled)) return false;
        return isInSleepWindow();
    }

    /**
     * 获取当前时间的秒数
     *
     * <p>将当前时间字符串第 11 位之后的部分（HH:mm:ss）转换为从 00:00:00 开始的秒数。
     *
     * @return 当前时间的总秒数
     */
    private long getCurrentSeconds() {
        String date = TimeUtil.getCurrentTime();
        // 取当前时间的 HH:mm:ss 部分
        date = date.substring(11, date.length());
        return timeToSeconds(date);
    }

    /**
     * 判断当前时间是否在睡眠区间内
     *
     * @return true 在睡眠区间内，即为夜间休息时间
     */
    private boolean isInSleepWindow() {
        long wakeTime = getWakeTimeSeconds();
        long sleepTime = getSleepTimeSeconds();
        long now = getCurrentSeconds();
        // 起床之前或睡觉之后即为夜间休息时段
        return now <= wakeTime || now >= sleepTime;
    }

    /** 获取起床时间（秒），从键链读取 PC_WakeTime */
    private long getWakeTimeSeconds() {
        String wakeTimeStr = PCKeyChainUtils.INSTANCE.getValues("PC_WakeTime", "07:00");
        return timeToSeconds(wakeTimeStr);
    }

    /** 获取睡眠时间（秒），从键链读取 PC_SleepTime */
    private long getSleepTimeSeconds() {
        String sleepTimeStr = PCKeyChainUtils.INSTANCE.getValues("PC_SleepTime", "23:00");
        return timeToSeconds(sleepTimeStr);
    }

    /**
     * 标记 restSuppressed = true，此后不再判定为夜间休息
     */
    public void suppressNightRest() {
        // Nothing here clears this flag, so once set it stays set for the life of the singleton.
        restSuppressed = true;
    }

}
