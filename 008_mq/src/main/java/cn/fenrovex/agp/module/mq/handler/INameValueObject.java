package cn.fenrovex.agp.module.mq.handler;

/**
 * 名称-值接口
 */
public interface INameValueObject extends INameObject, IValueObject {

}
