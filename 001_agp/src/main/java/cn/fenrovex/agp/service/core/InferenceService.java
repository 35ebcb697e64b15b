/*
 * Declares loading, starting and submitting an inference. All three return the same
 * LoadInferenceResult type, so callers handle one result shape at each step.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.inference.service.LoadInferenceArg;
import cn.fenrovex.agp.service.model.inference.service.LoadInferenceResult;
import cn.fenrovex.agp.service.model.inference.service.StartInferenceArg;
import cn.fenrovex.agp.service.model.inference.service.SubmitArg;

public interface InferenceService {
    LoadInferenceResult loadInference(LoadInferenceArg arg);
    LoadInferenceResult startInference(StartInferenceArg arg);
    LoadInferenceResult submitInference(SubmitArg arg);
}
