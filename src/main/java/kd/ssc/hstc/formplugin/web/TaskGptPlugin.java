/*
 * Drives a GPT answer panel on a task approval form. When the form's bill type has a prompt id
 * configured and the form was not opened from admin, it relabels three buttons and checkboxes and
 * fills a text area with a GPT answer for one of three inputs. The first answer arrives through
 * the client callback "set_gpt_answer_first", which polls the cache and otherwise waits on a
 * background call. That callback queues "set_gpt_answer_other", which prefetches inputs 2 and 3.
 * Clicks and checkbox changes go through askGPT. Answers are cached per prompt id in the
 * application cache, or in the page cache, depending on the issaveappcache field.
 */
package kd.ssc.hstc.formplugin.web;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.business.service.GptService;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;
import kd.ssc.hstc.util.ControlUtil;

public final class TaskGptPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(TaskGptPlugin.class);

    /*3个GPT按钮*/
    private static final Set<String> BTN_GROUP = ImmutableSetUtil.of("gptbtn1", "gptbtn2", "gptbtn3");
    /*3个按钮对应的复选框CheckBox*/
    private static final Set<String> CHECKBOX_GROUP = ImmutableSetUtil.of("checkboxfield1", "checkboxfield2", "checkboxfield3");

    /**
     * Static, so every form instance shares it: one core thread, growing to six per processor (for
     * example 48 threads on 8 processors) for background GPT calls and cache prefetches.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("ssc_hstc_TaskGptPlugin",
            1, Runtime.getRuntime().availableProcessors() * 6);


    /**
     * 初始化GPT化面板：配置了提示词时设置按钮名称并异步获取文本，否则隐藏面板
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // The billtype custom parameter selects which configuration values of
        // hstc_taskapprove_basehr apply to this form.
        String billtype = getView().getFormShowParameter().getCustomParam("billtype");
        //如果提示词预先配置了&& 来源不是admin
        String gptpromtidStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", "gptpromtidcombo", billtype);
        // The panel is shown only when a prompt id is configured and the "from" parameter is not
        // "admin"; otherwise the else branch hides it.
        String fromList = TaskApproveFormHelper.getCustomParam(this.getView(), "from");
        //如果来源为admin，则不展示GPT化面板

        if (!ObjectUtils.isEmpty(gptpromtidStr) && !"admin".equals(fromList)) {
            //修改按钮显示名称--从配置中读取
            for (int i = 1; i <= 3; i++) {
                // Index i ties gptbtn i, checkboxfield i, inputcombo i and input i together. An
                // empty configured label leaves that button and checkbox with their default text.
                String inputcomboKey = "inputcombo" + i;
                String inputStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", inputcomboKey, billtype);
                //动态修改按钮配置
                if (ObjectUtils.isNotEmpty(inputStr)) {
                    Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(2);
                    ctrl.put("text", new LocaleString(inputStr));
                    getView().updateControlMetadata("gptbtn" + i, ctrl);

                    Map<String, Object> ctrlCheckBox = Maps.newHashMapWithExpectedSize(2);
                    ctrlCheckBox.put("caption", new LocaleString(inputStr));
                    getView().updateControlMetadata("checkboxfield" + i, ctrlCheckBox);
                }
            }

            //异步更新文本域
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield1", Boolean.TRUE);
            String inputStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", "inputcombo1", billtype);
            String input = ObjectUtils.isNotEmpty(inputStr) ? inputStr : getModel().getDataEntity().getString("input1");
            long gptpromtid = ObjectUtils.getLongValOfObject(gptpromtidStr);
            // Asks GPT for input 1 off the request thread and only fills the cache, leaving the
            // controls and field values to the request thread. The cached answer is what the
            // polling loop in the first client callback looks for under the same prompt and input key.
            THREAD_POOL.execute(() -> prefetchToCache(gptpromtid, gptpromtidStr, input));
            // The callback fires later from the client and does the visible fill of the text area.
            getView().addClientCallBack("set_gpt_answer_first");
            try {
                //等待GPT化面板展示
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                LOG.error(e);
            }
        } else {
            LOG.info("don't need to show GPT-Panel, billtype:{}", billtype);
            // Collapses the upper panel of the split container and records "true" under
            // hide-gptpanelap in the page cache.
            SplitContainer auditContainer = this.getControl("auditsplitcontainer");
            auditContainer.hidePanel(SplitDirection.up, true);
            getPageCache().put("hide-gptpanelap", Boolean.TRUE.toString());
        }

    }

    @Override
    public void clientCallBack(ClientCallBackEvent args) {
        if ("set_gpt_answer_first".equals(args.getName())) {
            // Queued before any other step so the prefetch of inputs 2 and 3 still happens when
            // the early return below is taken.
            getView().addClientCallBack("set_gpt_answer_other");

            //如果有值，则直接展示，无值则设置
            if (ObjectUtils.isNotEmpty(getModel().getValue("textareafield"))) {
                ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield1", Boolean.TRUE);
                getView().setVisible(Boolean.FALSE, "flexloading");
                getView().updateView("textareafield");
                LOG.info("textareafield had value");
                return;
            }

            String billtype = getView().getFormShowParameter().getCustomParam("billtype");
            String gptpromtidStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", "gptpromtidcombo", billtype);
            String input = getModel().getDataEntity().getString("input1");
            // A configured inputcombo1 value replaces the entity's input1, so it becomes both the
            // GPT input and part of the cache key.
            String inputStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", "inputcombo1", billtype);
            if (ObjectUtils.isNotEmpty(inputStr)) {
                input = inputStr;
            }

            // Unlike askGPT, there is no fallback to the entity's gptpromtid here; the id comes
            // only from the configured string.
            long gptpromtid = ObjectUtils.getLongValOfObject(gptpromtidStr);
            String finalInput = input;
            // Submitted before polling so the live call runs in parallel with the cache wait. The
            // future is used only when polling finds nothing.
            Future<String> future = THREAD_POOL.submit(() -> {
                try {
                    return GptService.getInstance().getSyncGPTResult(gptpromtid, finalInput, new HashMap<>(0));
                } catch (Exception e) {
                    LOG.error(e);
                    throw e;
                }
            });

            //先尝试轮询10s--使用缓存
            String cacheKey = gptpromtidStr + input;
            String cacheResult = getFromCache(gptpromtid, cacheKey);
            // Checks up to ten more times, one second apart (about ten seconds at most), and stops
            // as soon as an answer shows up in the cache.
            for (int i = 0; i < 10; i++) {
                if (ObjectUtils.isNotEmpty(cacheResult)) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LOG.error(e);
                }
                cacheResult = getFromCache(gptpromtid, cacheKey);
            }

            if (ObjectUtils.isNotEmpty(cacheResult)) {
                //使用缓存
                getModel().setValue("textareafield", cacheResult);
                LOG.info("use history answer, cacheKey:{}", cacheKey);
            } else {
                //重新获取
                String text = null;
                try {
                    // Waits with no timeout until the background call ends. A failure is logged
                    // and leaves text null.
                    text = future.get();
                } catch (Exception e) {
                    LOG.error(e);
                }
                LOG.info("reget text:{}", text);
                // The error code "ai.gai.10009", null or an empty answer fall back to showing the
                // input itself. Nothing is cached in that case, so the next request calls GPT
                // again.
                if ("ai.gai.10009".equals(text) || text == null || ObjectUtils.isEmpty(text)) {// 如果有错误，则使用输入参数作为结果
                    text = input;
                } else {
                    // Non-greedy removal of each <sup>…</sup> span, for example "a<sup>1</sup>b"
                    // becomes "ab". This happens before caching, so cached answers are already
                    // stripped.
                    text = text.replaceAll("<sup.*?</sup>", "");
                    saveToCache(gptpromtid, cacheKey, text);
                }
                getModel().setValue("textareafield", text);
            }
            // Ticks checkbox 1 and hides the loading indicator whichever branch produced the text.
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield1", Boolean.TRUE);
            getView().setVisible(Boolean.FALSE, "flexloading");
        } else if ("set_gpt_answer_other".equals(args.getName())) {
            //预先获取其他两个的值并缓存
            String billtype = getView().getFormShowParameter().getCustomParam("billtype");
            String gptpromtidStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", "gptpromtidcombo", billtype);
            long gptpromtid = ObjectUtils.getLongValOfObject(gptpromtidStr);

            // Inputs 2 and 3 are fire-and-forget tasks that only fill the cache. They never touch
            // the view, so a later click or checkbox change can be answered from the cache.
            for (int i = 2; i <= 3; i++) {
                String key = "inputcombo" + i;
                String inputStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", key, billtype);
                String input = getModel().getDataEntity().getString("input" + i);
                if (ObjectUtils.isNotEmpty(inputStr)) {
                    input = inputStr;
                }
                String finalInput = input;
                THREAD_POOL.execute(() -> prefetchToCache(gptpromtid, gptpromtidStr, finalInput));
            }
        }

    }

    /**
     * Run on a pool thread: fills the cache with the answer for one input and sets no control or
     * field value. It reads the issaveappcache flag, and without it uses the page cache.
     */
    private void prefetchToCache(long gptpromtid, String gptpromtidStr, String input) {
        String text = null;
        try {
            String cacheKey = gptpromtidStr + input;
            // A hit skips the call. With the application cache, this lookup may also clear the
            // region if the prompt was modified, which makes it miss.
            if (getFromCache(gptpromtid, cacheKey) != null) {
                //使用缓存，不用再次调用
                LOG.info("gpt result no change, cacheKey:{}", cacheKey);
                return;
            }

            text = GptService.getInstance().getSyncGPTResult(gptpromtid, input, new HashMap<>(0));
            LOG.info("gpt result:{}", text);
            // Error codes and empty answers are logged but not cached.
            if (!"ai.gai.10009".equals(text) && ObjectUtils.isNotEmpty(text)) {
                text = text.replaceAll("<sup.*?</sup>", "");
                saveToCache(gptpromtid, gptpromtidStr + input, text);
            }
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * 注册监听
     */
    @Override
    public void registerListener(EventObject e) {
        // gptflexclosebtn only hides flexpanelgpt; the three GPT buttons re-ask for their input.
        super.registerListener(e);

        // 增加按钮监听
        this.addClickListeners(new String[]{
                "gptbtn1"
                , "gptbtn2"
                , "gptbtn3"
                , "gptflexclosebtn"//关闭
        });
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Any GPT button other than gptbtn2 and gptbtn3 falls through to input 1 and inputcombo1.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("gptflexclosebtn".equals(key)) {
            getView().setVisible(Boolean.FALSE, "flexpanelgpt");
        } else if (BTN_GROUP.contains(key)) {
            String input = getModel().getDataEntity().getString("input1");
            String inputcomboKey = "inputcombo1";
            if ("gptbtn2".equals(key)) {
                input = getModel().getDataEntity().getString("input2");
                inputcomboKey = "inputcombo2";
            } else if ("gptbtn3".equals(key)) {
                input = getModel().getDataEntity().getString("input3");
                inputcomboKey = "inputcombo3";
            }
            askGPT(inputcomboKey, input);
        }
    }

    /**
     * 监听checkbox
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Trimmed because the name is matched exactly against the checkbox set. Changes to any
        // other property are ignored after logging.
        String name = args.getProperty().getName().trim();
        LOG.info("name:{}", name);
        if (!CHECKBOX_GROUP.contains(name)) {
            return;
        }

        // The changed checkbox clears the other two, so they behave like a radio group. askGPT
        // runs whether the box was ticked or unticked.
        String inputcomboKey = "inputcombo1";
        String input = getModel().getDataEntity().getString("input1");
        if ("checkboxfield2".equals(name)) {
            input = getModel().getDataEntity().getString("input2");
            inputcomboKey = "inputcombo2";
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield1", Boolean.FALSE);
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield3", Boolean.FALSE);

        } else if ("checkboxfield3".equals(name)) {
            input = getModel().getDataEntity().getString("input3");
            inputcomboKey = "inputcombo3";
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield1", Boolean.FALSE);
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield2", Boolean.FALSE);
        } else {
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield2", Boolean.FALSE);
            ControlUtil.setValueNoChangedEvent(getView(), "checkboxfield3", Boolean.FALSE);
        }

        askGPT(inputcomboKey, input);

    }

    /**
     * Run for clicks and checkbox changes. It resolves the prompt id, applies the configured input
     * override, serves the cache when it can, and otherwise calls GPT synchronously. It always
     * ends by writing textareafield.
     */
    public void askGPT(String inputcomboKey, String input) {
        LOG.info("kd.ssc.hstc.formplugin.web.TaskGptPlugin.askGPT 202407261630");
        String billtype = getView().getFormShowParameter().getCustomParam("billtype");
        String gptpromtidStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", "gptpromtidcombo", billtype);
        long gptpromtid = 0;
        if (ObjectUtils.isNotEmpty(gptpromtidStr)) {
            gptpromtid = ObjectUtils.getLongValOfObject(gptpromtidStr);
        }
        //如果为空，则从数据实体中获取
        if (gptpromtid == 0) {
            // Used when no prompt id is configured, or when the configured value parses to 0.
            gptpromtid = getModel().getDataEntity().getLong("gptpromtid");
        }

        String inputStr = ControlUtil.getComboPropValueByKey("hstc_taskapprove_basehr", inputcomboKey, billtype);
        if (ObjectUtils.isNotEmpty(inputStr)) {
            input = inputStr;
        }

        // Built from the configured string even when the id came from the entity field, so those
        // answers share keys under that string.
        String cacheKey = gptpromtidStr + input;
        String cacheResult = getFromCache(gptpromtid, cacheKey);
        if (ObjectUtils.isNotEmpty(cacheResult)) {
            //使用缓存
            getModel().setValue("textareafield", cacheResult);
            LOG.info("use history answer, cacheKey:{}", cacheKey);
            return;
        }

        // Blocks the caller until GPT answers. Exceptions are not caught here and propagate to the
        // click or property handler.
        String text = GptService.getInstance().getSyncGPTResult(gptpromtid, input, new HashMap<>(0));
        LOG.info("gpt result:{}", text);

        String regex = "<sup.*?</sup>";
        if ("ai.gai.10009".equals(text) || ObjectUtils.isEmpty(text)) {// 如果有错误，则使用输入参数作为结果
            text = input;
        } else {
            text = text.replaceAll(regex, "");
            //采用缓存
            saveToCache(gptpromtid, cacheKey, text);
        }
        getModel().setValue("textareafield", text);
        // Only the fresh-call path hides the loading indicator; a cache hit returns above without
        // doing so.
        getView().setVisible(Boolean.FALSE, "flexloading");
    }

    private void saveToCache(long gptpromtid, String key, String value) {
        // One application cache region per prompt id, so a reset clears only that prompt's
        // answers.
        IAppCache iAppCache = AppCache.get("ssc.hstc.task.gptpromtid_" + gptpromtid);
        if (getModel().getDataEntity().getBoolean("issaveappcache")) {
            iAppCache.put(key, value);
        } else {
            // Without issaveappcache, answers live only in this form's page cache.
            getPageCache().put(key, value);
        }
    }

    /**
     * The issaveappcache flag must match the one used by saveToCache, or a stored answer is looked
     * up in the other cache and missed.
     */
    public String getFromCache(long gptpromtid, String key) {
        IAppCache iAppCache = AppCache.get("ssc.hstc.task.gptpromtid_" + gptpromtid);
        if (getModel().getDataEntity().getBoolean("issaveappcache")) {
            // 如果提示词重新修改过，则清理该提示词缓存，否则仍然返回缓存中的内容
            if (checkAndResetPromptCache(gptpromtid)) {
                return null;
            }
            return iAppCache.get(key, String.class);
        } else {
            return getPageCache().get(key);
        }
    }

    /**
     * Returns false when the cached modify time equals the prompt's current one. Otherwise it
     * clears the region, stores the new time under "<id>_modifytime" and returns true. Example:
     * cached 1000 and record 2000 gives clear, store 2000, true; the next call sees 2000 equal to
     * 2000 and returns false. The first call for a prompt finds no stored time and so also returns
     * true.
     */
    public boolean checkAndResetPromptCache(long gptpromtid) {
        try {
            QFilter qFilter = new QFilter("id", "=", gptpromtid);
            DynamicObject promptDy = QueryServiceHelper.queryOne("gai_prompt", "modifytime", new QFilter[]{qFilter});
            // A missing gai_prompt record returns true without clearing, so every lookup for that
            // id misses.
            if (promptDy == null) {
                return true;
            }

            IAppCache iAppCache = AppCache.get("ssc.hstc.task.gptpromtid_" + gptpromtid);
            String modifytimeKey = gptpromtid + "_" + "modifytime";
            Long modifytimeCache = iAppCache.get(modifytimeKey, Long.class);
            // The Long is unboxed, so this compares numeric values, not references.
            if (modifytimeCache != null && modifytimeCache == promptDy.getDate("modifytime").getTime()) {
                return false;
            }

            //如果缓存中的修改日期与实际修改日期不一样，则清空缓存
            iAppCache.clear();
            long modifytime = promptDy.getDate("modifytime").getTime();
            LOG.info("gptpromtid had changed, gptpromtid:{}, modifytimeCache:{}, modifytime:{}", gptpromtid, modifytimeCache, modifytime);
            iAppCache.put(modifytimeKey, modifytime);

        } catch (Exception e) {
            LOG.error(e);
            // A failed query or cache access returns false, so any cached answers are still
            // served.
            return false;
        }

        return true;
    }
}
