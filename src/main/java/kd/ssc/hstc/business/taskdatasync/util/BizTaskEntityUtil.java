/*
 * Helpers for business task entities.
 */
package kd.ssc.hstc.business.taskdatasync.util;

import org.apache.commons.lang3.StringUtils;

import kd.bos.entity.EntityMetadataCache;

/**
 * 业务任务实体工具类
 */
public final class BizTaskEntityUtil {

    private BizTaskEntityUtil() {
    }

    /**
     * 是否白名单主表：实体已部署，且有自己的主表（别名），可作为主实体查询
     *
     * @param entity 实体编码
     * @return 是否白名单主表
     */
    public static boolean isWhiteMainQuery(String entity) {
        return StringUtils.isNotEmpty(entity)
                && StringUtils.isNotEmpty(EntityMetadataCache.getDataEntityType(entity).getAlias());
    }
}
