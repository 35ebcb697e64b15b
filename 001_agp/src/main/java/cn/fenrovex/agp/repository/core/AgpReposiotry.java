package cn.fenrovex.agp.repository.core;

import java.util.Optional;

/**
 * 统一仓库相关操作
 * 
 * @param <T>
 * @param <ID>
 */
public interface AgpReposiotry<T, ID> {

	/**
	 * 返回实体类
	 * 
	 * @return
	 */
	Class getEntityClass();

	/**
	 * 当前数据库是否包含表
	 * 
	 * @return
	 */
	boolean hasTable();

	/**
	 * 保存
	 * 
	 * @param entity 实体类
	 * @param <S>
	 * @return
	 */
	<S extends T> S save(S entity);

	/**
	 * 保存所有
	 * 
	 * @param entities 实体类
	 * @param <S>
	 * @return
	 */
	<S extends T> Iterable<S> saveAll(Iterable<S> entities);

	/**
	 * 查询
	 * 
	 * @param id 主键
	 * @return
	 */
	Optional<T> findById(ID id);

	/**
	 * 是否存在
	 * 
	 * @param id 主键
	 * @return
	 */
	boolean existsById(ID id);

	/**
	 * 查询
	 * 
	 * @return
	 */
	Iterable<T> findAll();
  
	/**
	 * 查询
	 * 
	 * @return
	 */
	Iterable<T> findAllById(Iterable<ID> ids);
	/**
	 * 记录数量
	 * 
	 * @return
	 */
	long count();

	/**
	 * 根据id删除
	 * 
	 * @param id 主键
	 */
	void deleteById(ID id);

	/**
	 * 删除
	 * 
	 * @param entity 实体类
	 */
	void delete(T entity);

	/**
	 * 删除所有
	 * 
	 * @param entities 实体类集合
	 */
	void deleteAll(Iterable<? extends T> entities);

	/**
	 * 删除所有
	 */
	void deleteAll();
	
	/**
	 * 返回最后插入数据的主键
	 * 
	 * @return
	 */
	Object doGetLastInsert();
}
