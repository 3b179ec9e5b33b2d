/*
 * Constants of the centre's preset scripts.
 */
package kd.ssc.hstc.common.constant;

/**
 * 预制脚本常量
 */
public final class SscPresetSqlScriptsCostants {

    private SscPresetSqlScriptsCostants() {
    }

    /**
     * 预制的任务处理流程模板编码，随共享任务池启用或禁用
     */
    public static final String[] TEMPLATE_NUMBERS = {"Proc_hstc_task_audit", "Proc_hstc_task_collaborate"};
}
