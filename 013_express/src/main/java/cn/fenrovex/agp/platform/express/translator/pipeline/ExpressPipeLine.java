/*
 * Base pipeline stage: invoke calls execute only when the context has a root and translation is
 * not forbidden.
 */
package cn.fenrovex.agp.platform.express.translator.pipeline;

public abstract class ExpressPipeLine {

	public void invoke(ExpressPipeLineContext context){
		if(context.getRoot() == null){
			return;
		}
		if(context.isForbidTranslator()){
			return;
		}
		execute(context);
	}
	
	protected abstract void execute(ExpressPipeLineContext context);

}
