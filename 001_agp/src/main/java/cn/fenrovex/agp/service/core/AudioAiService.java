/*
 * Declares an audio recognition service that takes a recognition argument and returns its result.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.ai.RecognizeArgument;
import cn.fenrovex.agp.service.model.ai.RecognizeResult;

/**
 *   企业作为AI前端音频识别服务
 *
 */
public interface AudioAiService {

    /**
     * Resolves the implementation through ContextManager by type.
     */
    static AudioAiService instance(){
        return ContextManager.find(AudioAiService.class);
    }

    /**
     * 音频识别服务
     * */
    public RecognizeResult AudioRecognize(RecognizeArgument argument);
}
