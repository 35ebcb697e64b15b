/*
 * Declares loading questions from a LoadQuestionArgument into a LoadQuestionResult.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.question.LoadQuestionArgument;
import cn.fenrovex.agp.service.model.question.LoadQuestionResult;

public interface QuestionService {
    LoadQuestionResult loadQuestions(LoadQuestionArgument questionArgument);
}
