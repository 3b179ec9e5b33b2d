/*
 * Base of the workbench cards. It answers what every card scopes its tasks by: the service centre
 * (card parameter sscid), the bill classification groups (card parameter taskbillclassify), the
 * user groups picked on the card (multi-select field usergroup, its rows' fbasedataid_id, read live
 * from the model), the groups the current user leads (all of the centre's for a system admin,
 * bos_user.isadmin), and the custom filter of the card's task classification, which beforeBindData
 * puts in the page cache key customFilter from the card parameter customfilter.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.service.UserGroupService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 工作台卡片公共插件
 */
public class WbCardCommonPlugin extends AbstractFormPlugin {

    private static final String CUSTOM_FILTER = "customFilter";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String customFilter = this.getView().getFormShowParameter().getCustomParam("customfilter");
        if (StringUtils.isNotEmpty(customFilter)) {
            this.getPageCache().put(CUSTOM_FILTER, customFilter);
        }
    }

    public long getSscId() {
        return ObjectUtils.getLongValOfObject(this.getView().getFormShowParameter().getCustomParam("sscid"));
    }

    public Set<Long> getTaskbillclassifyIdSet() {
        return toIdSet(this.getView().getFormShowParameter().getCustomParam("taskbillclassify"));
    }

    public Set<Long> getUserGroupIdsSelected() {
        return toIdSet(this.getModel().getValue("usergroup"));
    }

    public Set<Long> getUserGroupIdSet() {
        QFilter filter = new QFilter("sscid", "=", getSscId());
        if (!isSysAdminAndAllRight()) {
            filter.and("leader", "=", RequestContext.get().getCurrUserId());
        }
        return toIdSet(QueryServiceHelper.queryPrimaryKeys(UserGroupService.USER_GROUP_ENTITY, filter.toArray(), "id", -1));
    }

    public boolean isSysAdminAndAllRight() {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
        return user != null && user.containsProperty("isadmin") && user.getBoolean("isadmin");
    }

    /**
     * 组长视图：当前用户带领服务中心的用户组
     */
    public boolean ifShowLeaderHomePage() {
        return !getUserGroupIdSet().isEmpty();
    }

    /**
     * A new filter object on each call, or null without a custom filter.
     */
    public QFilter getCustomFilter() {
        String customFilter = this.getPageCache().get(CUSTOM_FILTER);
        return StringUtils.isEmpty(customFilter) ? null : QFilter.fromSerializedString(customFilter);
    }

    private static Set<Long> toIdSet(Object ids) {
        Set<Long> idSet = new LinkedHashSet<>();
        if (ids instanceof Collection) {
            for (Object id : (Collection<?>) ids) {
                idSet.add(id instanceof DynamicObject ? ((DynamicObject) id).getLong("fbasedataid_id") : Long.parseLong(id.toString()));
            }
        }
        return idSet;
    }
}
