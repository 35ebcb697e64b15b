/*
 * Logging callback for logic execution. The two default methods send a message with an empty inner
 * message at Debug or Error level through logMessage.
 */
package cn.fenrovex.agp.service.model.logicservice;

public interface ILogicLog {
	boolean enabledLog();
	void logMessage(String bizId,String message,
                    String innerMessage,LogicLogLevel logLvl);
	void logStep(String bizId);

	default void debugMessage(String bizId,String message){
		logMessage(bizId,message,"",LogicLogLevel.Debug);
	}
	default void debugError(String bizId,String message){
		logMessage(bizId,message,"",LogicLogLevel.Error);
	}
}
