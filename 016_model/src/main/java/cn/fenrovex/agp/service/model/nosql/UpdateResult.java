/*
 * Outcome of an update: acknowledgement, matched and modified counts, and upserted id.
 */
package cn.fenrovex.agp.service.model.nosql;

 public interface UpdateResult  {


    public boolean wasAcknowledged() ;

    public long getMatchedCount() ;

    public boolean isModifiedCountAvailable() ;

    public long getModifiedCount();

    Object getUpsertedId();
}
