/*
 * Holds the task list, which starts empty rather than null.
 */
package com.galdarix.TABcleanrobot.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约列表
 */
public class TimeList {

    private List<Task> tasks = new ArrayList<Task>();

    public List<Task> getTasks() {
        return tasks;
    }
}
