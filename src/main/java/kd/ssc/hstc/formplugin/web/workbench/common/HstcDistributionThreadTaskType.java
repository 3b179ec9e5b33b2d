/*
 * Declares the unified thread-pool task type named ssc.hstc.TaskDistributionPlugin, running at
 * priority FIVE.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

/**
 * 线程池任务类型，采用限制总线程数的线程模型
 */
public class HstcDistributionThreadTaskType implements IHRUnifiedTaskType {


    @Override
    public String getName() {
        return "ssc.hstc.TaskDistributionPlugin";
    }


    @Override
    public Priority getPriority() {
        return Priority.FIVE;
    }

    @Override
    public ThreadLimitedModel getThreadLimitedModel() {
        return ThreadLimitedModel.NUMBER;
    }

    @Override
    public int getThreadLimitedValue() {
        // Paired with the NUMBER model, this caps the task type at two threads, while
        // getTaskQueueMaxSize lets up to 1000 tasks wait.
        return 2;
    }

    @Override
    public int getTaskQueueMaxSize() {
        return 1000;
    }
}
