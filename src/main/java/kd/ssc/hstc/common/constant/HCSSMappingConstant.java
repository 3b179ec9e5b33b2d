/*
 * Toolbar items of the income-proof task lists that need a permission item on the income-proof
 * bill, and that item.
 */
package kd.ssc.hstc.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 收入证明权限映射
 */
public final class HCSSMappingConstant {

    /**
     * 按钮 -> 权限项
     */
    public static final Map<String, String> HCSS_PERMISSIN_MAP = new HashMap<>();

    static {
        HCSS_PERMISSIN_MAP.put("issued", "hcss_incomeproof_issued");
        HCSS_PERMISSIN_MAP.put("downcustomatt", "hcss_incomeproof_download");
        HCSS_PERMISSIN_MAP.put("viewissuelog", "hcss_incomeproof_view");
        HCSS_PERMISSIN_MAP.put("resign", "hcss_incomeproof_resign");
    }

    private HCSSMappingConstant() {
    }
}
