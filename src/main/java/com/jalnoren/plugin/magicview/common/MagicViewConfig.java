/*
 * Reads the MagicView settings: the display mode from app meta-data, whether today is the baby's
 * birthday, and which festival today is. Dates are compared by month and day in the default time
 * zone.
 */
package com.jalnoren.plugin.magicview.common;

import com.jalnoren.app.App;
import com.jalnoren.plugins.pao.ParentCenterPao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * MagicView 配置：显示模式（meta-data MAGIC_VIEW_MODE：0 不显示，1 显示，2 显示且避开刘海）、宝宝生日、节日
 */
public class MagicViewConfig {

    /** 节日（月-日）与其类型，类型 0 为非节日 */
    private static final String[] FESTIVALS = {"01-01", "06-01", "12-25"};

    public static int getMode() {
        // Missing meta-data gives 1, so the view shows unless mode 0 is set.
        return App.get().METADATA.getInt("MAGIC_VIEW_MODE", 1);
    }

    /** 今天是宝宝生日 */
    public static boolean isBirthdayEnabled() {
        long birthday = ParentCenterPao.getBabyBirthday();
        // A birthday of 0 or less means it is not set; only month and day are compared, so the
        // year never matters.
        return birthday > 0 && monthDay(new Date(birthday)).equals(monthDay(Calendar.getInstance().getTime()));
    }

    /** 今天的节日类型（1 元旦、2 儿童节、3 圣诞节），不是节日时为 0 */
    public static int getFestivalType() {
        String today = monthDay(Calendar.getInstance().getTime());
        for (int i = 0; i < FESTIVALS.length; i++) {
            if (FESTIVALS[i].equals(today)) {
                // The index plus one is the type: on "06-01", index 1 gives type 2.
                return i + 1;
            }
        }
        return 0;
    }

    private static String monthDay(Date date) {
        return new SimpleDateFormat("MM-dd", Locale.US).format(date);
    }
}
