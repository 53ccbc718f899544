package com.tordano.vplus.surveiltask.model;

/**
 * 人脸识别分析步骤: the feature-extraction response, then the recognition response.
 */
public enum FaceRecognitionStep {
	FeatureResp, RecognitionResp
}
