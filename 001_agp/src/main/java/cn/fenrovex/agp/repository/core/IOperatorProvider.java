package cn.fenrovex.agp.repository.core;

import cn.fenrovex.agp.platform.core.data.IPolicy;
import cn.fenrovex.agp.platform.core.data.IPolicyGroup;

import java.util.List;

/**
 * 操作提供接口
 */
public interface IOperatorProvider {

	/**
	 * 设置数据库名称
	 * 
	 * @param dbName 数据库名称
	 */
	void setDBName(String dbName);

	/**
	 * 获取数据库名称
	 * 
	 * @return
	 */
	String getDBName();

	/**
	 * 设置源
	 * 
	 * @param source 源
	 */
	void setSource(String source);

	/**
	 * 设置参数
	 * 
	 * @param argument 参数
	 */
	void setArgument(Object argument);

	/**
	 * 开始操作
	 */
	void beginOperate();

	/**
	 * 结束操作
	 */
	void endOperate();

	/**
	 * 设置策略组
	 * 
	 * @param policyGroup 策略组
	 * @param source      源
	 */
	void setPolicies(IPolicyGroup policyGroup, Object source);

	/**
	 * 添加策略
	 * 
	 * @param policy 策略
	 * @param source 源
	 */
	void addPolicy(IPolicy policy, Object source);

	/**
	 * 设置允许执行策略
	 * 
	 * @param allow 允许
	 */
	void setAllowPolicyExecute(boolean allow);

	/**
	 * 查询实体前
	 * 
	 * @param entityCode 实体编码
	 */
	void beforeQueryEntity(String entityCode);

	/**
	 * 查询实体后
	 * 
	 * @param entityCode   实体编码
	 * @param entityValues 实体值
	 */
	void afterQueryEntity(String entityCode, java.util.List entityValues);

	/**
	 * 根据实体删除
	 * 
	 * @param entityCode 实体编码
	 * @param entity     实体
	 */
	void deleteByEntity(String entityCode, Object entity);

	/**
	 * 根据实体更新
	 * 
	 * @param entityCode 实体编码
	 * @param entity     实体
	 */
	void updateByEntity(String entityCode, Object entity);

	/**
	 * 根据实体更新
	 * 
	 * @param entityCode 实体编码
	 * @param entity     实体
	 * @param isModified 根据实体状态
	 */
	void updateByEntity(String entityCode, Object entity, boolean isModified);

	/**
	 * 发表更改信息
	 */
	void postChangedMessage();

	/**
	 * 允许资源数据缓存
	 * 
	 * @param allowCache 允许缓存
	 */
	void enableResDataCached(boolean allowCache);

	/**
	 * 允许缓存更新
	 * 
	 * @param allowUpdate 允许更新
	 */
	void enableCachedUpdate(boolean allowUpdate);

	/**
	 * 设置强制更新
	 * 
	 * @param forceUpdate
	 */
	void setForceUpdate(boolean forceUpdate);

	/**
	 * 设置缓存更新
	 */
	void cachedUpdate();

	/**
	 * 获得翻译的对象
	 * 
	 * @param dsNames   数据源名称
	 * @param needTrans 是否需转换
	 * @param oldIds    旧主键
	 * @param newIds    新主键
	 */
	void getTranslatedObjects(java.util.List<String> dsNames, List<Boolean> needTrans, List<Object> oldIds,
            List<Object> newIds);

	/**
	 * 忽略存储数据
	 */
	void ignoreSaveData();
}
