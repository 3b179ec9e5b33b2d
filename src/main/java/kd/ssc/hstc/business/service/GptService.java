/*
 * Singleton service over the platform's generative-AI application (gai): it asks a prompt for its
 * answer to an input and gives back the answer text, or the service's error code in its place
 * (for example "ai.gai.10009").
 */
package kd.ssc.hstc.business.service;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * GPT提示词Service
 */
public class GptService {

    public static GptService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final GptService INSTANCE = new GptService();
    }

    /**
     * 同步获取提示词的GPT结果
     *
     * @param promptId  提示词id
     * @param input     输入内容
     * @param variables 提示词变量
     * @return GPT结果，或错误码
     */
    public String getSyncGPTResult(long promptId, String input, Map<String, Object> variables) {
        return (String) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "syncCall",
                promptId, input, variables);
    }
}
