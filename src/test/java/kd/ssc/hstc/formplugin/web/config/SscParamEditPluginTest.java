/*
 * Tests the shared-service centre parameter form plugin. Before binding, it reads the centre's
 * business type from ssc_dutymanage using the orgid custom parameter; before saving, it compares
 * two star settings. Centre 100 is stored with type 2 and centre 200 with type 3. Type 2 disables
 * both panels and shows an error, while type 3 only disables the type field. Each test uses the
 * form view that setUp builds with the plugin added.
 */
package kd.ssc.hstc.formplugin.web.config;

import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.TestRows;

class SscParamEditPluginTest {

    private FormView view;

    private SscParamEditPlugin plugin;

    @BeforeEach
    void setUp() {
        TestRows.reset();
        save("ssc_dutymanage", "sscorg", 100L, "sscbusinesstype", "2");
        save("ssc_dutymanage", "sscorg", 200L, "sscbusinesstype", "3");
        view = new FormView(new FormShowParameter());
        plugin = new SscParamEditPlugin();
        view.addPlugin(plugin);
    }

    @Test
    void nonHrCentreIsShownLockedWithPanelsDisabledAndAnError() {
        view.getFormShowParameter().setCustomParam("orgid", 100L);
        plugin.beforeBindData(new EventObject(view));

        assertEquals("2", view.getModel().getValue("sscbusinesstypenew"));
        assertEquals("{flexpanelap=false, flexpanelap21=false, sscbusinesstypenew=false}", view.getEnable().toString());
        assertEquals(Collections.singletonList("error: 所选共享中心类型与当前应用不符，请前往对应的共享任务中心应用下维护。"),
                view.getNotifications());
    }

    @Test
    void hrCentreOrATextOrgIdOnlyLocksTheType() {
        view.getFormShowParameter().setCustomParam("orgid", 200L);
        plugin.beforeBindData(new EventObject(view));
        assertEquals("3", view.getModel().getValue("sscbusinesstypenew"));
        assertEquals("{sscbusinesstypenew=false}", view.getEnable().toString());
        assertTrue(view.getNotifications().isEmpty());

        FormView textView = new FormView(new FormShowParameter());
        SscParamEditPlugin textPlugin = new SscParamEditPlugin();
        textView.addPlugin(textPlugin);
        // A string orgid "100" finds no centre, so the type stays null, yet the type field is
        // still disabled.
        textView.getFormShowParameter().setCustomParam("orgid", "100");
        textPlugin.beforeBindData(new EventObject(textView));
        assertNull(textView.getModel().getValue("sscbusinesstypenew"));
        assertEquals("{sscbusinesstypenew=false}", textView.getEnable().toString());
    }

    @Test
    void saveIsCancelledUnlessAutoStarIsAboveReasonStar() {
        // Equal values of 3 and 3 cancel the save with an error, so autostar must be strictly
        // greater than reasonstar.
        view.getModel().setValue("autostar", "3");
        view.getModel().setValue("reasonstar", "3");
        BeforeDoOperationEventArgs save = saveArgs("{\"itemKey\":\"save\"}");
        plugin.beforeDoOperation(save);
        assertTrue(save.isCancel());
        assertEquals("{\"message\":\"参数“系统自动评价结果”需大于“不满意愿意必填”。\",\"messageType\":\"Error\"}",
                save.getCancelMessage());

        // Only the save item is checked; other item keys pass even when the values are equal.
        BeforeDoOperationEventArgs otherItem = saveArgs("{\"itemKey\":\"close\"}");
        plugin.beforeDoOperation(otherItem);
        assertFalse(otherItem.isCancel());

        view.getModel().setValue("autostar", "4");
        BeforeDoOperationEventArgs higher = saveArgs("{\"itemKey\":\"save\"}");
        plugin.beforeDoOperation(higher);
        assertFalse(higher.isCancel());
    }

    /**
     * Wraps a no-op operation whose paramvalid variable holds JSON naming the clicked item; the
     * plugin reads it to tell save apart from other items.
     */
    private static BeforeDoOperationEventArgs saveArgs(String paramValid) {
        Donothing operate = new Donothing("donothing");
        operate.getOption().setVariableValue("paramvalid", paramValid);
        return new BeforeDoOperationEventArgs(operate);
    }
}
