/*
 * Shared helper for the contract list plugins, reached through a lazily created singleton. It pins
 * list columns whose field keys appear in a given set. It also gates workflow buttons on list
 * views. The list's bill form id is mapped through ENTITYREFMAP to a permission page code.
 * getPerInfo turns that code and the button key into an entity name and a permission id, and
 * SSCPermissionServiceHelper makes the decision. A button with no mapping is allowed.
 */
package kd.ssc.hstc.formplugin.web.contract.common;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;

public class ContractService {

    private static final Log LOG = LogFactory.getLog(ContractService.class);

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates exactly one instance without locking.
     */
    private static class InstanceHolder {
        private static final ContractService INSTANCE = new ContractService();
    }

    public static ContractService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**列表单据标识->权限校验页面编码*/
    private static final Map<String,String> ENTITYREFMAP = ImmutableMap.<String,String>builderWithExpectedSize(16)
            .put("hstc_paperbegin_ql", "hlcm_paper_beginlist")
            .put("hstc_papercom_ql", "hlcm_paper_complist")
            .put("hstc_papercheck_ql", "hlcm_paper_checklist")
            .put("hstc_electricbegin_ql","hlcm_electric_beginlist")
            .put("hstc_electriccsign_ql","hlcm_electric_csignlist")
            .put("hstc_electriccheck_ql","hlcm_electric_checklist")
            .put("hstc_electricbegin_qhl","hlcm_electric_checklist")
            .build();

    /**
     * Pins each column whose field key is in fixedSet by changing the column objects in place.
     * Keys with no matching column are ignored, and an empty set pins nothing.
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, Set<String> fixedSet) {
        List<IListColumn> columns = args.getListColumns();
        columns.forEach(item->{
            if (fixedSet.contains(item.getListFieldKey())){
                item.setFixed(true);
            }
        });

    }
    //工作流操作按钮权限控制
    public void checkPerOfList(BeforeItemClickEvent evt, IFormView view) {

        String itemKey = evt.getItemKey();

        // Only buttons whose keys begin with act_ are permission-checked; every other click passes
        // through.
        if(!itemKey.startsWith("act_")){//非审批流操作按钮不做处理
            return;
        }


        if(!(view instanceof ListView)){
            return;
        }


        // A click that is already cancelled is left alone, and the permission query is skipped.
        if(evt.isCancel()){
            return;
        }


        String billFormId = ((ListView)view).getBillFormId();

        String pageNumber = ENTITYREFMAP.get(billFormId);

        // Example: list hstc_paperbegin_ql maps to hlcm_paper_beginlist, where act_beginsign
        // resolves to a permission id; if the helper denies it, the click is cancelled.
        if (!checkPer(view, pageNumber, itemKey, false)){//无权限
            evt.setCancel(true);
        }


    }

    //权限校验
    public boolean checkPer(IFormView view,String pageNumber, String itemKey, Boolean isDetail){
        Tuple<String,String> perInfo = getPerInfo(pageNumber,itemKey,isDetail);
        String entityName  = perInfo.item1;
        String perId  = perInfo.item2;

        LOG.info("ContractService.checkPer entityName={}，perId={}",entityName,perId);

        // Either value missing means no rule exists, so the action is allowed. For instance,
        // act_stopsign on hlcm_paper_checklist has no permission id and returns true.
        if(null == entityName || null == perId){
            return true;
        }
        return SSCPermissionServiceHelper.checkPer(view,entityName,perId);
    }

    /**
     * Matches the page code first, then the button key. A matched page always reports its own code
     * as the entity name. act_stopsign shares one permission id across the begin, complete and
     * company-sign pages.
     */
    private Tuple<String,String> getPerInfo(String pageNumber, String itemKey, Boolean isDetail) {
        String entityName  = null;
        String perId = null;
        // 纸质签署列表
        if("hlcm_paper_beginlist".equals(pageNumber)){
            entityName = "hlcm_paper_beginlist";
            if("act_beginsign".equals(itemKey)){
                perId = "2BEGOC9WTO6A";
            }else if("act_stopsign".equals(itemKey)){
                perId = "2BEGMIB+UGLX";
            }

        }else if("hlcm_paper_complist".equals(pageNumber)){
            entityName = "hlcm_paper_complist";
            if("act_compsign".equals(itemKey)){
                perId = "2BEGPA0K7+N/";
            }else if("act_stopsign".equals(itemKey)){
                perId = "2BEGMIB+UGLX";
            }

        }else if("hlcm_paper_checklist".equals(pageNumber)){
            entityName = "hlcm_paper_checklist";
            if("act_archive".equals(itemKey)){
                perId = "2BEGNF7Y+24F";
            }

        // 电子签署列表
        }else if("hlcm_electric_beginlist".equals(pageNumber)){
            entityName = "hlcm_electric_beginlist";
            if("act_beginsign".equals(itemKey)){
                perId = "2BEGOC9WTO6A";
            }else if("act_stopsign".equals(itemKey)){
                perId = "2BEGMIB+UGLX";
            }

        }else if("hlcm_electric_csignlist".equals(pageNumber)){
            entityName = "hlcm_electric_csignlist";
            if("act_companysign".equals(itemKey)){
                perId = "2BEGQLHRN9JX";
            }else if("act_stopsign".equals(itemKey)){
                perId = "2BEGMIB+UGLX";
            }

        }else if("hlcm_electric_checklist".equals(pageNumber)){
            entityName = "hlcm_electric_checklist";
            if("act_archive".equals(itemKey)){
                perId = "2BEGNF7Y+24F";
            }
        }
        return new Tuple<String,String>(entityName,perId);
    }


}
