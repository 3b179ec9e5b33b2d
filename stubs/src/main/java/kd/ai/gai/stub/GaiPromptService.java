/*
 * Stand-in for the generative-AI application's (gai) prompt service, which can't be had. It answers
 * from the prompt stored in the host's store (entity gai_prompt, its text in "content"): each
 * "${input}" in the text becomes the input. With no such prompt it answers the service's error
 * code "ai.gai.10009".
 */
package kd.ai.gai.stub;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class GaiPromptService {

    public String syncCall(Long promptId, String input, Map<String, Object> variables) {
        DynamicObject prompt = DataStore.get("gai_prompt", promptId);
        if (prompt == null) {
            return "ai.gai.10009";
        }
        return prompt.getString("content").replace("${input}", String.valueOf(input));
    }
}
