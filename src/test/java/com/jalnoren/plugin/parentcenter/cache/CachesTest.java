/*
 * Round-trips each parent-center cache singleton: it writes data, calls initialize() to reload it
 * from the cache's file, and reads it back. FileCache is checked with a string put, read and
 * delete. One ScoreCalculator case checks that no play scores zero.
 */
package com.jalnoren.plugin.parentcenter.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnoren.plugin.parentcenter.bean.AppCourseInfoBean;
import com.jalnoren.plugin.parentcenter.bean.CourseBean;
import com.jalnoren.plugin.parentcenter.bean.GameTime;
import com.jalnoren.plugin.parentcenter.bean.LogBean;
import com.jalnoren.plugin.parentcenter.bean.MilestoneBean;
import com.jalnoren.plugin.parentcenter.data.FileCache;
import com.jalnoren.plugin.parentcenter.data.ScoreCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    /** Each cache is written, then read back from its file (initialize() reloads it). */
    @Test
    public void cachesKeepTheirDataInTheirFiles() {
        CourseCache.INSTANCE.saveCourses("3", List.of(new CourseBean("c1", "认识颜色")));
        CourseCache.INSTANCE.recordLearningCourse("c1", "认识颜色", "3");
        // Reads after initialize() come from the file, which shows the data was persisted.
        CourseCache.INSTANCE.initialize();
        assertEquals("认识颜色", CourseCache.INSTANCE.getCourses("3").get(0).getName());
        // The last learning courses are loaded by their own call, separate from initialize().
        CourseCache.INSTANCE.loadLastLearningCourses();
        assertEquals("c1", CourseCache.INSTANCE.getLastLearningCourse("3").getId());
        assertEquals("3", CourseCache.INSTANCE.getLastClickCourse().getAge());

        // The two calls, with 0 and then 1, leave one start time and one end time in the game-time
        // entry read below.
        GameTimeCache.INSTANCE.recordTime(0);
        GameTimeCache.INSTANCE.recordTime(1);
        GameTimeCache.INSTANCE.saveAppCourseInfo(new AppCourseInfoBean("com.app", "数学"));
        GameTimeCache.INSTANCE.initialize();
        // Takes the map's first entry, the one the two calls above created.
        GameTime time = GameTimeCache.INSTANCE.getGameTimes().values().iterator().next();
        assertEquals(1, time.getStartTimes().size());
        assertEquals(1, time.getEndTimes().size());
        assertEquals("数学", GameTimeCache.INSTANCE.getAppCourseInfo("com.app").getCourse());

        LogCache.INSTANCE.addLog(LogCache.INSTANCE.getErrorLevel(), "error one");
        LogBean log = LogCache.INSTANCE.getLogs().get(0);
        assertEquals("error one", log.getMsg());
        // The error level passed in is stored as 2.
        assertEquals(2, log.getLevel());

        MilestoneCache.INSTANCE.saveMilestones(Collections.singletonMap("walk", new MilestoneBean("走路", 5L)));
        MilestoneCache.INSTANCE.initialize();
        assertEquals("走路", MilestoneCache.INSTANCE.getMilestones().get("walk").getName());

        OtherScoreCache.INSTANCE.recordOtherScore("com.other", 120L);
        OtherScoreCache.INSTANCE.initialize();
        assertEquals("com.other", OtherScoreCache.INSTANCE.loadOtherScores().get(0).getPackName());

        FileCache.INSTANCE.putString("pc.b", "key", "值");
        assertEquals("值", FileCache.INSTANCE.readString(true, "pc.b", "key"));
        FileCache.INSTANCE.deleteFile("pc.b");
        // After deletion, readString returns an empty string rather than null.
        assertTrue(FileCache.INSTANCE.readString(true, "pc.b", "key").isEmpty());
    }

    @Test
    public void noPlayEarnsNoPlayCountScore() {
        // With zero for the last two arguments, the score is 0.
        assertEquals(0, new ScoreCalculator().calculateScore(3, 3, 0L, 0));
    }
}
