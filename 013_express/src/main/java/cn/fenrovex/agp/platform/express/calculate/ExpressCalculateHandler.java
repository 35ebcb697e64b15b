/*
 * Contract for computing a value from a ValueCalculateContext and for detaching afterwards.
 */
package cn.fenrovex.agp.platform.express.calculate;

public interface ExpressCalculateHandler {
	Object calculateExpress(ValueCalculateContext context);
	void detach();
}
