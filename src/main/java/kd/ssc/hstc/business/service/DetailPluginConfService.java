/*
 * Detail plug-ins configured per bill form: detailplugins.properties maps a bill form key to the
 * comma-separated class names of its plug-ins (each call makes new instances), and
 * "<bill form>.buttons" to the operations the task page offers as buttons.
 */
package kd.ssc.hstc.business.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;

/**
 * 详情插件配置Service
 */
public class DetailPluginConfService {

    /**
     * Filled once, when the singleton is built, and only read after that.
     */
    private final Properties conf = new Properties();

    public static DetailPluginConfService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DetailPluginConfService INSTANCE = new DetailPluginConfService();
    }

    private DetailPluginConfService() {
        // The resource is read from the classpath root; a missing file leaves the properties
        // empty, so every lookup returns an empty list.
        try (InputStream in = DetailPluginConfService.class.getResourceAsStream("/detailplugins.properties")) {
            if (in != null) {
                conf.load(in);
            }
        } catch (IOException e) {
            // A read failure is rethrown as a business exception from the constructor, so the
            // singleton cannot be created.
            throw new KDBizException(e.toString());
        }
    }

    /**
     * 单据配置的详情插件（新实例）
     */
    public List<AbstractHRTaskDetailPlugin> getDetailPlugins(String billFormId) {
        List<AbstractHRTaskDetailPlugin> plugins = new ArrayList<>();
        // A null form key skips the lookup and, like a form without an entry, yields an empty
        // list.
        String classNames = billFormId == null ? null : conf.getProperty(billFormId);
        if (StringUtils.isEmpty(classNames)) {
            return plugins;
        }
        // Each name is trimmed, so "a.P1, b.P2" gives two instances, one per class in listed
        // order.
        for (String className : classNames.split(",")) {
            try {
                // The class needs a public no-argument constructor and must extend
                // AbstractHRTaskDetailPlugin, or the cast fails.
                plugins.add((AbstractHRTaskDetailPlugin) Class.forName(className.trim()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // Any reflection failure aborts the whole list, so no plug-in of the form is
                // returned.
                throw new KDBizException(e.toString());
            }
        }
        return plugins;
    }

    /**
     * 单据在任务页面上的操作按钮
     */
    public List<String> getDetailButtons(String billFormId) {
        // Looked up under the form key plus ".buttons".
        String buttons = billFormId == null ? null : conf.getProperty(billFormId + ".buttons");
        // The entries are not trimmed, so "save, submit" yields "save" and " submit"; the returned
        // list is a new mutable copy.
        return StringUtils.isEmpty(buttons) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(buttons.split(",")));
    }
}
