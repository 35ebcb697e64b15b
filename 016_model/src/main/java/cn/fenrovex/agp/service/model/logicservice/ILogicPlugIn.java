/*
 * Hooks that a logic service calls out to. Each default is a no-op: exec returns false,
 * waitForNext does nothing, and getLog gives a shared logger that reports logging disabled.
 */
package cn.fenrovex.agp.service.model.logicservice;

public interface ILogicPlugIn {

	/**
	 * 业务插件，是否默认的处理
	 * @return true,默认还需要处理;false,默认不处理
	 */
	default boolean exec(Object service, LogicServiceContext context) {
		return false;
	}

	/**
	 * 等待下一步开始执行。用于在某个节点需要等待人工确认之类的场景
	 */
	default void waitForNext(LogicServiceContext context,String nodeId_no, Boolean isExpression, Object keyValues){
		// Delegates to the five-argument form with a null message, so implementations need to
		// override only that form.
		this.waitForNext(context,nodeId_no,isExpression,keyValues,null);
	}
	/**
	 * 等待下一步开始执行。用于在某个节点需要等待人工确认之类的场景
	 * @param nodeId_no 可以输入节点no,或者id。另：当isExpression为true时，可以输入表达式生成id
	 * @param isExpression 当为true时，表示nodeId_no参数使用表达式生成id
	 * @param keyValues 当为null时，清理之前的监听。其他情形，表示读取or监听此键的内容。
	 */
	default void waitForNext(LogicServiceContext context, String nodeId_no, Boolean isExpression, Object keyValues, String msg) {
	}

	default ILogicLog getLog(){
		return EmptyLogicLog.instance;
	};

	/**
	 * No-op logger. enabledLog returns false, and both log calls discard their input.
	 */
	class EmptyLogicLog implements ILogicLog{
		/**
		 * One shared instance, returned by every default getLog.
		 */
		static EmptyLogicLog instance = new EmptyLogicLog();
		@Override
		public boolean enabledLog() {
			return false;
		}

		@Override
		public void logMessage(String bizId, String message, String innerMessage, LogicLogLevel logLvl) {
		}
		@Override
		public void logStep(String bizId) {
		}
	}

}
