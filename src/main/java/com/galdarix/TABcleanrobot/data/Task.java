/*
 * A scheduled cleaning task read from replies; it is Serializable so it can be passed between
 * screens.
 */
package com.galdarix.TABcleanrobot.data;

import java.io.Serializable;

/**
 * 预约清扫任务：execWeek 为星期（0 周日 … 6 周六），为空表示仅一次
 */
public class Task implements Serializable {

    private String taskId;
    private String execTime;
    /**
     * Boxed types, so a reply without execWeek or cleanMode leaves null rather than a default
     * number.
     */
    private Integer[] execWeek;
    private Integer cleanMode;

    public String getTaskId() {
        return taskId;
    }

    public String getExecTime() {
        return execTime;
    }

    public Integer[] getExecWeek() {
        return execWeek;
    }

    public Integer getCleanMode() {
        return cleanMode;
    }
}
