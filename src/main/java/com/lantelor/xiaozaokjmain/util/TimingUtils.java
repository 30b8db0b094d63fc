/*
 * Runs a caller-supplied task once, measures its elapsed time with System.nanoTime, prints the
 * nanoseconds with thousands separators, and returns whatever the task returned.
 */
package com.lantelor.xiaozaokjmain.util;

import java.text.DecimalFormat;

/**
 * Description : 计时评测
 */
public class TimingUtils {

    /**
     * 执行任务
     */
    public interface Task {
        Object run();
    }

    /**
     * 执行同步任务, 并打印执行耗时
     */
    public static Object logExecutionTime(TimingUtils.Task task) {
        long start = System.nanoTime();
        Object result = task.run();
        // The elapsed time covers only task.run(); the formatting and printing happen after the
        // measurement.
        long elapsed = System.nanoTime() - start;
        System.out.println("TestUtils logSyncCodeExecutionTime(...) nanoTime = "
                + new DecimalFormat("#,###").format(elapsed) + " ns");
        return result;
    }
}
