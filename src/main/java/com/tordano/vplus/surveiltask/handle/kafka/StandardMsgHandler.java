/*
 * Generic Kafka handler that decodes each message as a VPlusEvent and passes every body entry to
 * the analyzer given at construction, as an AnalyzeMessage tagged with that analyzer's task type.
 */
package com.tordano.vplus.surveiltask.handle.kafka;

import com.tordano.vplus.surveiltask.analyzer.IAnalyzer;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.suntek.eap.kafka.MessageHandler;
import com.suntek.vplus.core.event.EventBuilder;
import com.suntek.vplus.core.event.VPlusEvent;

import java.util.Map;

import kafka.message.MessageAndMetadata;

import org.apache.log4j.Logger;

/**
 * <p>Title: StandardMsgHandler.java</p>
 * <p>Description: 标准消息处理类</p>
 * 
 */
public class StandardMsgHandler implements MessageHandler {
    
    /**
     * Logger 对象
     */
    protected static Logger logger = SurveilTaskLogger.log;
    
    /**
     * 处理类
     */
    private IAnalyzer analyzer;

	/**
	 * 构造函数
	 * 
	 */
	public StandardMsgHandler(IAnalyzer analyzer) {
		this.analyzer = analyzer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handle(MessageAndMetadata<byte[], byte[]> data) throws Exception {
		VPlusEvent vplusEv = null;
		try {
			String dataInfo = new StringBuilder(" topic:").append(data.topic())
					.append(" , partition:").append(data.partition())
					.append(" , offset:").append(data.offset()).toString();

			try {

				// A null event means the bytes are not a valid event; the raw message is logged as
				// UTF-8 text.
				vplusEv = EventBuilder.fromJSON(data.message());
				if (null != vplusEv) {
				    Object[] bodyArray = vplusEv.getVPlusEventBody().toArray();
				    for (Object temp : bodyArray) {
				        // An element that is not a map, or an analyzer call that throws, ends the
				        // loop, so later entries of the same event are skipped; the inner catch
				        // logs it with topic, partition and offset.
				        Map<String, Object> map = (Map<String, Object>) temp;
                        analyzer.execute(new AnalyzeMessage(map, analyzer.getSurveilTaskType()));
				    }
				} else {
				    logger.error(new StringBuilder("StandardMsgHandler[handle]Analyzer:").append(analyzer.getName()).append(",invalid vplusevent message:")
						.append(new String(data.message(), "UTF-8")).toString());
				}
			} catch (Exception e) {           //处理异常
			    logger.error(new StringBuilder("StandardMsgHandler[handle]message handling failed,Analyzer:")
						.append(analyzer.getName())
						.append(",dataInfo=").append(dataInfo).toString(), e);
			}
		} catch (Exception e) {
		    // Only failures outside the inner try, such as building dataInfo, reach this catch;
		    // nothing is rethrown.
		    logger.error(new StringBuilder("StandardMsgHandler[handle]message handing failed,Analyzer:").append(analyzer.getName()).toString(), e);
		}
	}

}
