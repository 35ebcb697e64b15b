/*
 * Declares an empty class with no fields or methods.
 */
package cn.fenrovex.agp.service.model.dsinterface;

public class InvokeLogicContext {

}
