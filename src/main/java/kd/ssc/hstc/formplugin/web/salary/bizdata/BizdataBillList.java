/*
 * Shows a countdown column in the list of business data sync bills. Before each page is packaged,
 * beforePackageData turns the rows whose bill type is "1" into query parameters through
 * getParamsOfQueryPayNodeTimes. It sends them to the IShareService queryCountDownMap call and
 * keeps the answer as a custom parameter of the form show parameter under countDownMap.
 * packageData then reads that stored answer for each countdown cell of a type "1" row and writes
 * the countdown text for that row's id. The stored answer is cleared at the start of every page,
 * so a later page never shows an earlier page's values.
 */
package kd.ssc.hstc.formplugin.web.salary.bizdata;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.hstc.business.servicehelper.SWCServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述：业务数据定点同步单 列表插件
 */
public class BizdataBillList extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(BizdataBillList.class);

    public static final String KEY_BILL_TYPE = "hpdi_bizdatabill.billtype";

    /**
     * 倒计时key
     */
    public static final String KEY_COUNTDOWN ="countdown";
    /**
     * 定点数据的单据类型 "1"
     */
    public static final String STR_ONE = "1";

    /**
     * 单据id
     */
    public static final String ID = "id";

    /**
     * Name of the custom form parameter that carries the countdown result from beforePackageData
     * to packageData.
     */
    private static final String PAGE_CACHE_KEY = "countDownMap";
    /**
     * 业务项目组编号
     */
    public static final String KEY_BIZITEM_GROUP = "hpdi_bizdatabill.bizitemgroup.number";

    /**
     * 核算期间
     */
    public static final String KEY_CALPERIOD = "hpdi_bizdatabill.calperiod.number";

    /**
     * 业务数据定点同步单编号
     */
    public static final String NUMBER = "hpdi_bizdatabill.number";
    @Override
    public void beforePackageData(BeforePackageDataEvent dataEvent) {
        super.beforePackageData(dataEvent);
        //清空页面之前缓存的倒计时map
        this.getView().getFormShowParameter().setCustomParam(PAGE_CACHE_KEY,null);
        List<Map<String ,Object>> params =getParamsOfQueryPayNodeTimes(dataEvent);
        // With no eligible rows, no remote call is made and the countdown cells stay unformatted.
        if(CollectionUtils.isEmpty(params)){
            LOG.info("params is null");
            return;
        }
        LOG.info("params size {}",params.size());
        // The per-row parameter maps are wrapped under the paramsList key before being sent.
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(16);
        paramsMap.put("paramsList", params);
        Map<String, String> idAndCountDownMap = (Map<String, String>) SWCServiceHelper.invokeHPDIService(
                "IShareService", "queryCountDownMap", new Object[]{paramsMap});
        this.getView().getFormShowParameter().setCustomParam(PAGE_CACHE_KEY,idAndCountDownMap);
    }

    /**
     * Works in two passes over the page. The first collects every non-empty business item group
     * number and calculation period number, so each set is loaded with one query. The second
     * builds one parameter map per eligible row from the loaded records. Returns null if a row's
     * bill type cannot be read.
     */
    private List<Map<String ,Object>> getParamsOfQueryPayNodeTimes(BeforePackageDataEvent dataEvent){
        DynamicObjectCollection pageData = dataEvent.getPageData();
        int pageDataSize =pageData.size();
        List<Map<String ,Object>> params =new ArrayList<>(pageDataSize);
        //业务项目组编码list、核算期间编码list
        List<String> bizItemGroupNumberList =new ArrayList<>(pageDataSize);
        List<String> calPeriodNumberList =new ArrayList<>(pageDataSize);
        DynamicObject rowData ;
        for(int i=0;i<pageDataSize;i++){
            rowData = pageData.get(i);
            String bizItemGroupNumber =rowData.getString(KEY_BIZITEM_GROUP);
            if(!StringUtils.isEmpty(bizItemGroupNumber)){
                bizItemGroupNumberList.add(bizItemGroupNumber);
            }
            String calPeriodNumber = rowData.getString(KEY_CALPERIOD);
            if(!StringUtils.isEmpty(calPeriodNumber)){
                calPeriodNumberList.add(calPeriodNumber);
            }
        }
        // Both loads fetch only the columns the second pass reads, such as calperiodtype.id and
        // createorg.id.
        QFilter bizItemGroupQFilter =new QFilter("number","in", bizItemGroupNumberList);
        DynamicObject[] bizItemGroups =BusinessDataServiceHelper.load("hsbs_bizitemgroup",
                "id,number,calperiodtype.id,createorg.id",new QFilter[]{bizItemGroupQFilter});
        Map<String,DynamicObject> bizItemGroupsMap = Maps.newHashMapWithExpectedSize(16);
        if(bizItemGroups!=null&&bizItemGroups.length>0) {
            // Records are keyed by number, and if two share a number the later one wins through
            // the merge function.
            bizItemGroupsMap = Arrays.stream(bizItemGroups).collect(Collectors.toMap(bizItemGroup
                    -> bizItemGroup.getString("number"), obj -> obj, (o1, o2) -> o2));
        }
        QFilter calPeriodNumberQFilter =new QFilter("number","in", calPeriodNumberList);
        DynamicObject[] calPeriods =BusinessDataServiceHelper.load("hsbs_calperiod",
                "id,number",new QFilter[]{calPeriodNumberQFilter});
        Map<String,DynamicObject> calPeriodsMap = Maps.newHashMapWithExpectedSize(16);
        if(calPeriods!=null&&calPeriods.length>0) {
            calPeriodsMap = Arrays.stream(calPeriods).collect(Collectors.toMap(calPeriod
                    -> calPeriod.getString("number"), obj -> obj, (o1, o2) -> o2));
        }
        String billType ;
        String bizItemGroupNumber;
        String calPeriodNumber;
        DynamicObject bizItemGroup;
        DynamicObject calPeriod;
        long calPeriodTypeId;
        long bizItemGroupId;
        String periodNumber ;
        long id;
        for(int i=0;i<pageDataSize;i++){
            rowData = pageData.get(i);
            // An exception while reading the bill type abandons the whole page: the error is
            // logged and null is returned instead of a partial list.
            try{
                billType=rowData.getString(KEY_BILL_TYPE);
            }catch (Exception e){
                LOG.error("getParamsOfQueryPayNodeTimes  billType",e);
                return null;
            }
            //只处理定点数据行
            if(!StringUtils.equals(billType, STR_ONE)){
                continue;
            }
            bizItemGroupNumber =rowData.getString(KEY_BIZITEM_GROUP);
            if(StringUtils.isEmpty(bizItemGroupNumber)){
                continue;
            }
            bizItemGroup = bizItemGroupsMap.get(bizItemGroupNumber);
            calPeriodNumber =rowData.getString(KEY_CALPERIOD);
            if(StringUtils.isEmpty(calPeriodNumber)){
                continue;
            }
            calPeriod = calPeriodsMap.get(calPeriodNumber);
            calPeriodTypeId=bizItemGroup.getLong("calperiodtype.id");
            // A calperiodtype id of 0 is treated as absent, and the row is skipped.
            if(calPeriodTypeId==0){
                continue;
            }
            bizItemGroupId =bizItemGroup.getLong("id");
            periodNumber =calPeriod.getString("number");
            id =rowData.getLong(ID);
            // For example, row id 42 in group 7 with period type 3 yields calperiodtype 3,
            // bizitemgroupid 7, the period's number, id 42, and the group's createorg id as orgId.
            Map<String,Object> paramMap =new HashMap<>(7);
            paramMap.put("calperiodtype",calPeriodTypeId);
            paramMap.put("bizitemgroupid",bizItemGroupId);
            paramMap.put("periodnumber",periodNumber);
            paramMap.put(ID,id);
            paramMap.put("orgId",bizItemGroup.getLong("createorg.id"));
            params.add(paramMap);
        }
        return params;
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        super.packageData(packageDataEvent);
        // 取list中列字段的key
        Object sourceObj = packageDataEvent.getSource();
        String fieldKey = "";
        // The column key is read only when the event source is a dynamic text column. For any
        // other source it stays empty and no countdown is written.
        if (sourceObj instanceof DynamicTextColumnDesc) {
            fieldKey = ((DynamicTextColumnDesc) packageDataEvent.getSource()).getKey();
        }
        DynamicObject rowData = packageDataEvent.getRowData();
        // 数据同步单类型
        String billType = rowData.getString(KEY_BILL_TYPE);
        // This is the same type "1" check as in getParamsOfQueryPayNodeTimes, so only rows that
        // were sent to the service are looked up.
        if(KEY_COUNTDOWN.equals(fieldKey)&&StringUtils.equals(billType, STR_ONE)){
            long id = rowData.getLong(ID);
            //从表单参数取出倒计时map
            Map<String ,Object>  dataMap = this.getView().getFormShowParameter().getCustomParam(PAGE_CACHE_KEY);
            // This is absent when the page had no eligible rows, since beforePackageData cleared
            // it and made no call.
            if(dataMap==null||dataMap.isEmpty()){
                LOG.info("dataMap is null");
                return;
            }
            LOG.info("packageData  dataMap:{}",dataMap);
            // The stored answer holds the per-row countdowns under its data entry, keyed by the
            // bill id as a string.
            Map<String ,String> idAndCountDownMap =(Map<String ,String>)dataMap.get("data");
            //根据单据id从倒计时map取出倒计时
            String countDownByTime =idAndCountDownMap.get(String.valueOf(id));
            // A row with no countdown in the answer keeps its cell unformatted.
            if(StringUtils.isEmpty(countDownByTime)){
                LOG.info("countDownByTime is null");
                return;
            }
            packageDataEvent.setFormatValue(countDownByTime);
        }
    }

}
