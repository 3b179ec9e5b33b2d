/*
 * Guards the shared-service parameter form. Before data binds, it reads the org id passed in the
 * orgid custom parameter and looks up that org's business type in ssc_dutymanage. It shows the
 * type in a field that is then locked. If the type is not SSC_TYPE_HR, it disables both parameter
 * panels and shows an error notice. Before a Donothing operation whose paramvalid item key is
 * save, it cancels the save unless autostar is strictly greater than reasonstar, and returns the
 * error as a JSON message tip.
 */
package kd.ssc.hstc.formplugin.web.config;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.param.dto.AppParamMsgTip;
import kd.bos.form.plugin.param.dto.AppParamValidInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 参数编辑服务端插件
 *
 */
public class SscParamEditPlugin extends AbstractFormPlugin {

    private static final String SSC_BUSINESS_TYPE_NEW = "sscbusinesstypenew";

    private static final String SSC_TYPE_HR = "3";

    /**
     * Set only in beforeBindData, and only when orgid is a Number; otherwise it stays null.
     */
    private String currentSscType;

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object sscId = formShowParameter.getCustomParam("orgid");
        if(sscId instanceof Number){
            QFilter idFilter = new QFilter("sscorg", "=", sscId);
            DynamicObject dyn = QueryServiceHelper.queryOne("ssc_dutymanage", "sscbusinesstype", idFilter.toArray());
            // A missing duty-manage row falls back to "1", which is not SSC_TYPE_HR, so the panels
            // are disabled in that case too.
            currentSscType = dyn == null ? "1" : dyn.getString("sscbusinesstype");
            this.getModel().setValue(SSC_BUSINESS_TYPE_NEW,currentSscType);//加载当前共享中心

            if(!SSC_TYPE_HR.equals(currentSscType)){//当前应用非人事共享
                this.getView().setEnable(Boolean.FALSE,new String[]{"flexpanelap","flexpanelap21"});//禁用参数面板
                this.getView().showErrorNotification(ResManager.loadKDString("所选共享中心类型与当前应用不符，请前往对应的共享任务中心应用下维护。",
                    "SscParamEditPlugin_1","ssc-hstc-formplugin",new Object[0]));
            }
        }
        // This runs outside the orgid check, so the business type field is read-only even when no
        // org id was passed.
        this.getView().setEnable(Boolean.FALSE,new String[]{SSC_BUSINESS_TYPE_NEW});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        if(args.getSource() instanceof Donothing) {
            Donothing source = (Donothing) args.getSource();
            String opKey = "";
            if(source.getOption().containsVariable("paramvalid")) {
                String jsonStr = source.getOption().getVariableValue("paramvalid");
                AppParamValidInfo appParamValidInfo = SerializationUtils.fromJsonString(jsonStr, AppParamValidInfo.class);
                opKey = appParamValidInfo.getItemKey();
            }
            // Without a paramvalid variable opKey stays empty, so only the save item gets the star
            // check.
            if ("save".equals(opKey)){
                //自动评价评星结果 需大于 不满意评价必填项的评星
                int autoStar = Integer.parseInt(this.getModel().getValue("autostar").toString());
                int reasonStar = Integer.parseInt(this.getModel().getValue("reasonstar").toString());
                // Equal stars also cancel: autostar 3 with reasonstar 3 blocks the save, while 4
                // with 3 lets it through.
                if(autoStar <= reasonStar){
                    args.setCancel(true);//阻止保存
                    AppParamMsgTip appParamMsgTip = new AppParamMsgTip(AppParamMsgTip.MessageType.Error,ResManager.loadKDString("参数“系统自动评价结果”需大于“不满意愿意必填”。",
                        "SscParamEditPlugin_2","ssc-hstc-formplugin",new Object[0]), (String)null, (String)null);
                    String msgJson = SerializationUtils.toJsonString(appParamMsgTip);
                    args.setCancelMessage(msgJson);
                }
            }

        }
    }


}
