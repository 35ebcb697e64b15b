package cn.fenrovex.agp.platform.core.data;

/**
 * A hook called around the insert, update and delete of resource rows; each hook is only called
 * for dictionaries that checkResDict accepts.
 */
public interface IResDataOperatorHandler {

    boolean checkResDict(IResDataDict dict);

    void onBeforeInsert(IResDataDict dict, Object keyId, Object entity);

    void onAfterInsert(IResDataDict dict, Object keyId, Object entity);

    /**
     * Update hooks receive existEntity alongside the incoming entity; the insert and delete hooks
     * get one entity only.
     */
    void onBeforeUpdate(IResDataDict dict, Object keyId, Object entity, Object existEntity);

    void onAfterUpdate(IResDataDict dict, Object keyId, Object entity, Object existEntity);

    void onBeforeDelete(IResDataDict dict, Object keyId, Object entity);

    void onAfterDelete(IResDataDict dict, Object keyId, Object entity);
}
