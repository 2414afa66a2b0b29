/*
 * Counts the seconds of one play session in usedSeconds and forces a rest when the configured
 * limit is reached or the night-rest window is active. The count is driven by a Handler that
 * reposts itself every second while the timer runs. startTimer reloads the config and restores
 * saved time before ticking. stopTimer saves the count and stamps the exit time, and the next
 * start uses that stamp. USE_TIME, USE_OUT_TIME and REST_START are read from the key chain when
 * logged in and from SpUtil otherwise, so login state at call time decides which store is used.
 */
package com.jalnoren.plugin.timer.rest;

import android.os.Handler;

import com.jalnoren.app.App;
import com.jalnoren.managers.RestTimeHelper;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.AlarmPao;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.plugins.pao.RestPao;
import com.jalnoren.utils.ActivityPageUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.DateUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PCKeyChainUtils;
import com.jalnoren.utils.SpUtil;

/**
 * 描述：单例模式，使用时间系统,管理游戏运行时间和休息时间的逻辑
 *
 * <p>该系统负责：
 * <ul>
 *   <li>计算并管理游戏使用时间（usedSeconds）</li>
 *   <li>判断是否需要进入休息期</li>
 *   <li>管理每日、平日和周末休息的时间配置</li>
 *   <li>处理刷牙、吃饭、午睡等提示</li>
 *   <li>提前下载故事资源</li>
 * </ul>
 *
 * <h3>初始化流程</h3>
 * <ol>
 *   <li>init() - 初始化配置和调试模式设置</li>
 *   <li>loadConfig() - 加载使用时间和休息配置</li>
 *   <li>restoreUsedTime() - 恢复之前的游戏时间</li>
 * </ol>
 *
 * <h3>定时检测系统</h3>
 * <ul>
 *   <li>startTimer() - 启动定时检测（TickHandler，每秒执行一次）</li>
 *   <li>stopTimer() - 停止定时检测</li>
 *   <li>TickHandler.run() - 主要的定时检测逻辑</li>
 * </ul>
 *
 * @see NightRestChecker 夜间休息检测
 */
public class TimerSystem {

    /** 定时器处理类 */
    private TickHandler ticker;
    /** 当次已使用的游戏时间(秒) */
    private int usedSeconds;
    /** 玩一次最大时间(秒) */
    private int allowedUseSeconds;
    /** 每次休息的秒数 */
    private int restDurationSeconds;
    /** 提示状态 */
    private String tipState;

    /** 是否已开始提前下载故事 */
    public boolean storyDownloading = false;

    /** 可玩时长（分钟） */
    private String dailyUseTime;
    /** 休息时长（分钟） */
    private String dailyRestMinutes;
    /** 是否提示宝宝的闹钟 */
    private String alarmEnabled;
    /** 提示刷牙的时间 */
    private String brushTipTime;
    /** 提示吃饭的时间 */
    private String eatTipTime;
    /** 提示睡午觉的时间 */
    private String noonTipTime;
    /** 是否提示久坐 */
    private String sittingTipEnabled;

    /** 调试模式下在已用时间基础上追加的可玩时长（秒），使用一次后清零 */
    public int debugExtraTime = 0;

    /** 时间缩放比例，可玩时长除以该值 */
    private int timeScale = 1;

    /**
     * 获取单例实例
     *
     * @return TimerSystem 单例
     */
    public static TimerSystem getInstance() {
        return TimerHolder.INSTANCE;
    }

    /** 单例持有者类（线程安全的延迟初始化） */
    private static class TimerHolder {
        private static final TimerSystem INSTANCE = new TimerSystem();
    }

    /**
     * 初始化使用时间系统
     */
    public void init() {
        // 国内渠道的国际版直接跳过
        if (ApkUtil.isDomesticChannelInternationalApp()) return;

        if (App.get().debug) {
            // timeScale divides the allowed play seconds in loadConfig; debug builds pin it to 1
            // here.
            timeScale = 1;
        }
        loadConfig();
    }

    /**
     * 外部每次进入游戏时调用该方法，开启定时器
     */
    public void startTimer() {
        if (ApkUtil.isInternationalApp()) return;
        // Config must load first, because restoreUsedTime checks expiry against
        // restDurationSeconds.
        loadConfig();
        restoreUsedTime();
        // The handler is reused, and start() clears its pending callbacks first, so repeated
        // startTimer calls still give one tick per second.
        if (ticker == null) {
            ticker = new TickHandler();
        }
        ticker.start();
    }

    /**
     * 外部每次退出游戏时调用该方法，关闭定时器
     */
    public void stopTimer() {
        if (ApkUtil.isInternationalApp()) return;
        LogUtil.e("TimerSystem stopTime");
        // Only a running ticker saves; the count is stored, zeroed in memory, then the exit time
        // is stamped for the next restoreUsedTime.
        if (ticker != null) {
            ticker.stop();
            ticker = null;

            saveUsedTime(usedSeconds + "");
            usedSeconds = 0;
            saveOutTime();
        }
    }

    /**
     * 从本地加载配置参数
     */
    public void loadConfig() {
        // 判断是否启动每日时长：
        // 启动：读取每日可玩时间和每日休息时间
        // 未启动：判断日期
        //   平日：读取平日可玩时间和平日休息时间
        //   周末：读取周末可玩时间和周末休息时间
        if (RestTimeHelper.INSTANCE.isTSDaily(AccountPao.isLogin())) {
            loadDailyRestConfig();
        } else {
            loadWeekRestConfig();
        }

        // 每日可玩时长（转换为秒）
        if (App.get().debug && debugExtraTime != 0) {
            // The debug override sets the limit relative to the current count, e.g. used 100 plus
            // extra 30 gives 130; clearing the extra makes the next loadConfig use the configured
            // minutes again.
            allowedUseSeconds = usedSeconds + debugExtraTime;
            debugExtraTime = 0;
        } else {
            // Minutes become seconds, e.g. "30" with timeScale 1 gives 1800.
            allowedUseSeconds = IntegerUtil.str2Int(dailyUseTime, 20) * 60 / timeScale;
        }

        // 每次休息时间（转换为秒）
        restDurationSeconds = IntegerUtil.str2Int(dailyRestMinutes, 3) * 60;
        // 宝宝闹钟
        alarmEnabled = PCKeyChainUtils.INSTANCE.getValues("PC_BabyAlarm", "0");
        // 提示刷牙时间
        brushTipTime = PCKeyChainUtils.INSTANCE.getValues("PC_BrushTip", "07:30") + ":00";
        // 提示吃饭时间
        eatTipTime = PCKeyChainUtils.INSTANCE.getValues("PC_EatTip", "18:00") + ":00";
        // 提示睡午觉时间
        noonTipTime = PCKeyChainUtils.INSTANCE.getValues("PC_NoonTip", "13:00") + ":00";
        // 提示久坐
        sittingTipEnabled = PCKeyChainUtils.INSTANCE.getValues("PC_SittingTip", "1");
    }

    /**
     * 恢复之前的游戏时间，距上次退出未超过休息时长时继续累计
     */
    private void restoreUsedTime() {
        String val = "0";
        String outTime = "0";
        long cur = System.currentTimeMillis() / 1000;
        // The stored count and exit time are read from the same store that saveUsedTime and
        // saveOutTime use for this login state.
        if (AccountPao.isLogin()) {
            val = PCKeyChainUtils.INSTANCE.getValues("USE_TIME", "0");
            outTime = PCKeyChainUtils.INSTANCE.getValues("USE_OUT_TIME", "0");
        } else {
            val = SpUtil.getString("USE_TIME", "0");
            outTime = SpUtil.getString("USE_OUT_TIME", "0");
        }
        // "0" means no time was saved, so there is nothing to restore or clear.
        if (!"0".equals(val)) {
            // 判断是否要清掉已玩时间(距上次退出是否已经过了一轮?)
            if (!clearUsageIfExpired(outTime, cur)) {
                // The store is reset to "0" after adding, so a second startTimer without a
                // stopTimer does not add the same time twice.
                usedSeconds += IntegerUtil.str2Int(val);// usedSeconds原来已经存储了一些时间了
                LogPao.addGameLog("继续游戏时长 = " + usedSeconds, "123", 1);
                // 重置，因为usedSeconds已经恢复了
                saveUsedTime("0");
            }
        }
    }

    /**
     * 判断是否需要清掉已玩时间
     *
     * @param outTime  退出时的时间戳（秒）
     * @param curTime  当前时间戳（秒）
     * @return true 已清除，false 未清除
     */
    public boolean clearUsageIfExpired(String outTime, long curTime) {
        // The saved time expires when the gap since exit exceeds one rest, e.g. exit 1000, rest
        // 180, now 1200 gives a gap of 200 and clears it.
        if (isOutsideWindow(outTime, curTime, restDurationSeconds)) {
            LogPao.addGameLog("清空游戏时长", "123", 1);
            // 清空游戏时长
            saveUsedTime("0");
            return true;
        }
        return false;
    }

    /**
     * 判断 curTime 是否不在 [outTime, outTime + restDuration] 范围内
     *
     * @param outTime      退出时间戳（秒）
     * @param curTime      当前时间戳（秒）
     * @param restDuration 休息时长（秒）
     * @return true 不在范围内或退出时间无法解析，false 在范围内
     */
    public boolean isOutsideWindow(String outTime, long curTime, int restDuration) {
        long windowStart;
        try {
            windowStart = Long.parseLong(outTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // An exit time that cannot be parsed counts as outside the window, so the saved time
            // is dropped.
            return true;
        }
        // The window is inclusive, e.g. exit 1000, rest 180: now 1180 is inside, now 1181 is
        // outside, and a time earlier than exit is also outside.
        return !(curTime >= windowStart && curTime - windowStart <= restDuration);
    }

    /**
     * 记录退出游戏的时间（当前时间戳，秒）
     */
    private void saveOutTime() {
        long cur = System.currentTimeMillis() / 1000;
        // The exit time always goes to the key chain and, when logged out, also to SpUtil, which
        // restoreUsedTime reads in that state.
        PCKeyChainUtils.INSTANCE.setKeyData("USE_OUT_TIME", cur + "");
        if (!AccountPao.isLogin()) {
            SpUtil.putString("USE_OUT_TIME", cur + "");
        }
    }

    /**
     * 检查是否为夜间休息时段或游戏使用时间已达上限
     *
     * @return true 需要休息，false 不需要
     */
    private boolean isUseTimeExhausted() {
        // The limit is reached at equality, e.g. allowed 1200 and used 1200 gives true.
        return NightRestChecker.getInstance().isNightRestActive()
                || usedSeconds - allowedUseSeconds >= 0;
    }

    /**
     * 检查是否需要下载故事资源，如有触发下载逻辑
     *
     * <p>对于提前下载故事做准备。
     */
    private void downloadStoryIfNeeded() {
        // The flag is set only below and is not cleared in this class, so each ticker run triggers
        // at most one download until it is reset elsewhere.
        if (storyDownloading) return;
        LogUtil.e("isDownloadStory " + usedSeconds + " " + allowedUseSeconds);

        // 1. 非夜间休息
        // 2. 剩余可玩时间不超过 30 秒
        if (!NightRestChecker.getInstance().isNightRestActive()
                && usedSeconds - allowedUseSeconds >= -30) {
            storyDownloading = true;
            RestPao.downloadStory();
        }
    }

    /**
     * 获取刷牙、吃饭、午睡等的提示类型
     *
     * @return 提示类型，0表示不需要提示，1为刷牙提示，2为吃饭提示，3为午睡提示
     */
    public String getCurrentRestTipType() {
        // The result is kept in tipState because run() passes it to AlarmPao.showHint right after
        // hasRestTip.
        tipState = "0";
        if ("1".equals(alarmEnabled)) {
            String curHHmmss = DateUtil.getCurHHmmss();
            // If two tip times are equal, brushing wins over eating, and eating wins over the nap
            // tip.
            if (brushTipTime.equals(curHHmmss)) {
                tipState = "1";
            } else if (eatTipTime.equals(curHHmmss)) {
                tipState = "2";
            } else if (noonTipTime.equals(curHHmmss)) {
                tipState = "3";
            }
        }
        return tipState;
    }

    /**
     * 判断当前时间是否有吃饭、刷牙、午睡的提示
     *
     * @return true 有提示，false 无提示
     */
    public boolean hasRestTip() {
        return !"0".equals(getCurrentRestTipType());
    }

    /**
     * 加载每日可玩时长与休息时长
     */
    private void loadDailyRestConfig() {
        dailyUseTime = RestTimeHelper.INSTANCE.getDailyUseTime(AccountPao.isLogin());
        dailyRestMinutes = RestTimeHelper.INSTANCE.getDailyRestTime(AccountPao.isLogin());
    }

    /**
     * 根据当前日期加载对应的休息配置
     * 周末读取周末配置，平日读取平日配置
     */
    private void loadWeekRestConfig() {
        if (DateUtil.todayIsWeekend()) {
            // 周末可玩时长
            dailyUseTime = RestTimeHelper.INSTANCE.getWeekendUseTime(AccountPao.isLogin());
            // 周末休息时长
            dailyRestMinutes = RestTimeHelper.INSTANCE.getWeekendRestTime(AccountPao.isLogin());
        } else {
            // 平日可玩时长
            dailyUseTime = RestTimeHelper.INSTANCE.getWeekdayUseTime(AccountPao.isLogin());
            // 平日休息时长
            dailyRestMinutes = RestTimeHelper.INSTANCE.getWeekdayRestTime(AccountPao.isLogin());
        }
    }

    /**
     * 根据是否登陆，调用不同的保存时间方法
     */
    private void saveUsedTime(String usedTime) {
        if (AccountPao.isLogin()) {
            PCKeyChainUtils.INSTANCE.setKeyData("USE_TIME", usedTime);
        } else {
            SpUtil.putString("USE_TIME", usedTime);
        }
    }

    /**
     * 每次定时任务执行时调用，判断当前是否处于休息时间
     *
     * @return true 在休息期，false 不在休息期
     */
    private boolean isInRestPeriod() {
        // getRemainingRestSeconds returns a positive value inside the window and -1 outside it, so
        // this is true only during a recorded rest.
        return getRemainingRestSeconds() >= 0;
    }

    /**
     * 进入休息时间：清零已用时间并显示休息
     */
    private void enterRest() {
        usedSeconds = 0;
        RestPao.showRest();
    }

    /**
     * 获取当前剩余的休息时间（秒）
     *
     * 如果剩余时间为负数，表示当前不在休息期
     *
     * @return int 剩余的休息时间（秒），负数表示不在休息期
     */
    private int getRemainingRestSeconds() {
        String val = "0";
        if (AccountPao.isLogin()) {
            val = PCKeyChainUtils.INSTANCE.getValues("REST_START", "0");
        } else {
            val = SpUtil.getString("REST_START", "0");
        }
        if (!"0".equals(val)) {
            long start = Long.parseLong(val);
            long cur = System.currentTimeMillis() / 1000;
            long end = start + restDurationSeconds;
            // For example, start 5000 and rest 180 give end 5180; now 5100 returns 80, and now
            // 5180 returns -1.
            if (cur >= start && cur < end) {
                return (int) (end - cur);
            }
        }
        return -1;
    }

    /**
     * 获取剩余休息时间，外部调用方法
     * 需要加载配置参数确认用户是否刚从设置界面修改过参数
     *
     * @return 剩余休息时间（秒），-1表示不在休息期
     */
    public int getRemainingRest() {
        // 需要加载配置参数，假设用户刚从设置界面修改过参数
        loadConfig();
        int remaining = getRemainingRestSeconds();
        return remaining >= 0 ? remaining : -1;
    }

    /** 将已用时间设为可玩上限 */
    public void resetUsedToAllowed() {
        usedSeconds = allowedUseSeconds;
    }

    /** 将已用时间设为距可玩上限 10 秒 */
    public void rewindUsedTime() {
        // On a use-time page, the limit is reached about ten ticks later.
        usedSeconds = allowedUseSeconds - 10;
    }

    /**
     * 定时检测类
     *
     * <p>该类负责：
     * <ul>
     *   <li>每秒执行一次检测逻辑</li>
     *   <li>累加游戏使用时间（usedSeconds）</li>
     *   <li>判断各种休息条件</li>
     *   <li>处理休息期进入</li>
     *   <li>下载故事资源</li>
     * </ul>
     *
     * <p>定时执行时的判断顺序：
     * <ol>
     *   <li>提前下载故事</li>
     *   <li>判断是否要手动休息（保视力）</li>
     *   <li>检查刷牙、吃饭、午睡等提示</li>
     *   <li>累加游戏使用时间并判断是否进入休息期</li>
     * </ol>
     */
    private class TickHandler extends Handler implements Runnable {

        void start() {
            // Pending runs are removed before posting, so only one self-rescheduling chain exists.
            stop();
            post(this);
        }

        void stop() {
            // A null token removes every callback and message queued on this handler.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void run() {
            // Reposting first keeps the one-second loop going until stop() removes it.
            postDelayed(this, 1000);
            // 提前下载
            downloadStoryIfNeeded();

            // 手动休息
            if (EyeProtectionChecker.INSTANCE.isRestRequested()) {
                // The request flag is cleared so a manual rest is handled on one tick only; its
                // start time is stored both as REST_START and as EYE_REST_START.
                EyeProtectionChecker.INSTANCE.setRestRequested(false);
                long restStart = saveRestStart();
                // 记录休息开始时间
                PCKeyChainUtils.INSTANCE.setKeyData("EYE_REST_START", restStart + "");
                enterRest();
            }
            // 当前时刻有提示
            else if (hasRestTip()) {
                // 展示提示(刷牙、吃饭、午睡)
                AlarmPao.showHint(tipState);
            }
            // 已在正常使用应用
            else if (ActivityPageUtil.isUseTimeAct()) {
                // Time is counted only on use-time pages and only on ticks without a manual rest
                // or a tip, so a tip second is not counted.
                ++usedSeconds;

                // 判断是否需要休息
                if (isInRestPeriod()) {
                    // During a recorded rest each tick re-enters rest, which keeps usedSeconds at
                    // 0.
                    enterRest();
                } else if (isUseTimeExhausted()) {
                    RestPao.firstToRest();
                    // Recording the start makes later ticks take the isInRestPeriod branch until
                    // the rest duration has passed.
                    saveRestStart();
                    enterRest();
                }
            }
        }
    }

    /**
     * 记录休息开始时间（精确到秒）
     *
     * @return long 休息开始时间戳（秒）
     */
    private long saveRestStart() {
        long cur = System.currentTimeMillis() / 1000;
        if (AccountPao.isLogin()) {
            PCKeyChainUtils.INSTANCE.setKeyData("REST_START", cur + "");
        } else {
            SpUtil.putString("REST_START", cur + "");
        }
        return cur;
    }

    /**
     * 清空并保存已使用游戏时间
     */
    public void clearUsedTime() {
        // Both the in-memory count and the stored value for the current login state are reset.
        usedSeconds = 0;
        saveUsedTime("0");
    }
}
