/*
 * Constants of the HR task pages, shared by the plug-ins that implement this interface.
 */
package kd.sdk.ssc.hstc.constant;

/**
 * HR任务页面常量
 */
public interface TaskApproveHrConstants {
}
