/*
 * Tests TaskGptPlugin on a bare FormView whose custom param "billtype" selects its settings from
 * the registered hstc_taskapprove_basehr metadata. For BT1, the captions of gptpromtidcombo give
 * prompt 123 and those of inputcombo1..3 give questions Q1..Q3. An answer is the prompt content
 * with ${input} replaced and the <sup> part dropped, e.g. "A(Q1)". Answers are cached in the page
 * cache under prompt id plus question ("123Q1"), and in the app cache when issaveappcache is set.
 */
package kd.ssc.hstc.formplugin.web;

import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.TestRows;

class TaskGptPluginTest {

    private FormView view;

    private TaskGptPlugin plugin;

    @BeforeEach
    void setUp() {
        TestRows.reset();
        // Clears app-cached answers for prompt 123 so earlier tests cannot supply them.
        AppCache.get("ssc.hstc.task.gptpromtid_123").clear();
        MainEntityType config = new MainEntityType("hstc_taskapprove_basehr", null);
        // Combo values are bill types and captions carry the setting. BT2 has no entry at all, BT3
        // points at prompt 999.
        config.getProperties().add(combo("gptpromtidcombo", "BT1", "123", "BT3", "999"));
        for (int i = 1; i <= 3; i++) {
            config.getProperties().add(combo("inputcombo" + i, "BT1", "Q" + i));
        }
        EntityMetadataCache.register(config);
        // The modify time is what the app cache compares; raising it later forces new answers.
        save("gai_prompt", "id", 123L, "content", "A(${input})<sup>1</sup>", "modifytime", new Date(1000L));
        open("BT1", false);
    }

    @Test
    void newPageLabelsThePanelAndAsksTheFirstQuestion() {
        plugin.afterCreateNewData(new EventObject(view));

        assertEquals("Q1", view.getControlMetadata().get("gptbtn1").get("text").toString());
        assertEquals("Q3", view.getControlMetadata().get("checkboxfield3").get("caption").toString());
        assertEquals(6, view.getControlMetadata().size());
        assertNull(view.getModel().getValue("textareafield"));
        assertEquals(Boolean.TRUE, view.getModel().getValue("checkboxfield1"));
        // The first answer is computed and cached at creation, but the text area stays empty until
        // the set_gpt_answer_first callback fills it.
        assertEquals("A(Q1)", view.getPageCache().get("123Q1"));
        assertEquals(Collections.singletonList("set_gpt_answer_first"), view.getClientCallBacks());
        plugin.clientCallBack(new ClientCallBackEvent(view, "set_gpt_answer_first"));
        assertEquals("A(Q1)", view.getModel().getValue("textareafield"));
    }

    @Test
    void withoutPromptOrFromAdminThePanelIsHidden() {
        // BT2 has no prompt, so the split container hides its upper panel and the page cache
        // records it.
        open("BT2", false);
        plugin.afterCreateNewData(new EventObject(view));
        assertTrue(((SplitContainer) view.getControl("auditsplitcontainer")).getHiddenPanels().get(SplitDirection.up));
        assertEquals("true", view.getPageCache().get("hide-gptpanelap"));

        open("BT1", false);
        // Opened from admin, the panel is hidden even with a prompt, and no labels or callbacks
        // are set.
        view.getFormShowParameter().setCustomParam("from", "admin");
        plugin.afterCreateNewData(new EventObject(view));
        assertEquals("true", view.getPageCache().get("hide-gptpanelap"));
        assertTrue(view.getControlMetadata().isEmpty());
        assertTrue(view.getClientCallBacks().isEmpty());
    }

    @Test
    void firstAnswerCallbackShowsTheAnswerAndPrefetchesTheOthers() {
        // A cached answer is used as is instead of being computed.
        view.getPageCache().put("123Q1", "cached 1");
        plugin.clientCallBack(new ClientCallBackEvent(view, "set_gpt_answer_first"));
        assertEquals("cached 1", view.getModel().getValue("textareafield"));
        assertEquals(Boolean.TRUE, view.getModel().getValue("checkboxfield1"));
        assertEquals(Boolean.FALSE, view.getVisible().get("flexloading"));
        assertEquals(Collections.singletonList("set_gpt_answer_other"), view.getClientCallBacks());

        // The second callback fills the page cache for the remaining questions Q2 and Q3.
        plugin.clientCallBack(new ClientCallBackEvent(view, "set_gpt_answer_other"));
        assertEquals("A(Q2)", view.getPageCache().get("123Q2"));
        assertEquals("A(Q3)", view.getPageCache().get("123Q3"));

        open("BT1", false);
        // An answer already on screen is kept; the loading flex is still hidden and both fields
        // are pushed to the client.
        view.getModel().getDataEntity().set("textareafield", "shown");
        plugin.clientCallBack(new ClientCallBackEvent(view, "set_gpt_answer_first"));
        assertEquals("shown", view.getModel().getValue("textareafield"));
        assertEquals(Boolean.FALSE, view.getVisible().get("flexloading"));
        assertEquals(Arrays.asList("checkboxfield1", "textareafield"), view.getUpdatedKeys());
    }

    @Test
    void buttonsAndCheckBoxesAskTheirQuestionAndCloseHidesThePanel() {
        view.getControl("gptbtn2").fireClick();
        assertEquals("A(Q2)", view.getModel().getValue("textareafield"));
        assertEquals(Boolean.FALSE, view.getVisible().get("flexloading"));

        // Check boxes act as a single choice: ticking 3 unticks 1 and 2 and shows Q3's answer.
        view.getModel().setValue("checkboxfield1", Boolean.TRUE);
        view.getModel().setValue("checkboxfield3", Boolean.TRUE);
        assertEquals(Boolean.FALSE, view.getModel().getValue("checkboxfield1"));
        assertEquals(Boolean.FALSE, view.getModel().getValue("checkboxfield2"));
        assertEquals("A(Q3)", view.getModel().getValue("textareafield"));

        view.getControl("gptflexclosebtn").fireClick();
        assertEquals(Boolean.FALSE, view.getVisible().get("flexpanelgpt"));
    }

    @Test
    void askFallsBackToTheEntityPromptAndShowsTheInputWhenThePromptIsMissing() {
        open("BT2", false);
        // BT2 has neither a prompt nor question captions, so the entity's gptpromtid 123 and the
        // field input1 ("in1") are used.
        view.getModel().getDataEntity().set("gptpromtid", 123L);
        view.getControl("gptbtn1").fireClick();
        assertEquals("A(in1)", view.getModel().getValue("textareafield"));

        // BT3 points at prompt 999, which has no row, so the raw input is shown and nothing is
        // cached.
        open("BT3", false);
        view.getControl("gptbtn3").fireClick();
        assertEquals("in3", view.getModel().getValue("textareafield"));
        assertNull(view.getPageCache().get("999in3"));
    }

    @Test
    void appCacheAnswersUntilThePromptIsModified() {
        open("BT1", true);
        view.getControl("gptbtn1").fireClick();
        view.getControl("gptbtn2").fireClick();
        assertEquals("A(Q1)", AppCache.get("ssc.hstc.task.gptpromtid_123").get("123Q1", String.class));

        // Only the content changes while the modify time stays 1000, so the app cache still
        // answers A(Q1).
        save("gai_prompt", "id", 123L, "content", "B(${input})");
        open("BT1", true);
        view.getControl("gptbtn1").fireClick();
        assertEquals("A(Q1)", view.getModel().getValue("textareafield"));

        // With modify time 2000 the stored answers are ignored and rebuilt from the new content,
        // for Q1 and Q2 alike.
        save("gai_prompt", "id", 123L, "modifytime", new Date(2000L));
        view.getControl("gptbtn1").fireClick();
        assertEquals("B(Q1)", view.getModel().getValue("textareafield"));
        view.getControl("gptbtn2").fireClick();
        assertEquals("B(Q2)", view.getModel().getValue("textareafield"));
    }

    /**
     * Builds a fresh page with inputs in1..in3, prompt id 0 and an empty text area.
     * registerListener wires the buttons and check boxes that the tests fire.
     */
    private void open(String billtype, boolean saveAppCache) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("billtype", billtype);
        view = new FormView(parameter);
        view.addControl(new SplitContainer("auditsplitcontainer"));
        DynamicObject data = view.getModel().getDataEntity();
        for (int i = 1; i <= 3; i++) {
            data.set("input" + i, "in" + i);
        }
        data.set("gptpromtid", 0L);
        data.set("issaveappcache", saveAppCache);
        data.set("textareafield", null);
        plugin = new TaskGptPlugin();
        view.addPlugin(plugin);
        plugin.registerListener(new EventObject(view));
    }

    /**
     * Arguments come in pairs of value and caption; an odd count would read past the array.
     */
    private static ComboProp combo(String name, String... valuesAndCaptions) {
        ComboProp combo = new ComboProp(name);
        for (int i = 0; i < valuesAndCaptions.length; i += 2) {
            ValueMapItem item = new ValueMapItem();
            item.setValue(valuesAndCaptions[i]);
            item.setName(new LocaleString(valuesAndCaptions[i + 1]));
            combo.getComboItems().add(item);
        }
        return combo;
    }
}
