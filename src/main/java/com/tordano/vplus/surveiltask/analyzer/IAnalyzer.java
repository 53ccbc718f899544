/*
 * Common contract for message analyzers: each reports a name and its surveillance task type,
 * processes one AnalyzeMessage in execute, and has a send hook for a matched object.
 */
package com.tordano.vplus.surveiltask.analyzer;

import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;

public interface IAnalyzer {
    String getName();
    
    SurveilTaskType getSurveilTaskType();
    
    void execute(AnalyzeMessage analyzeMessage);
    
    void send(AnalyzeMessage analyzeMessage, SurveilObject surveilObject);
}
