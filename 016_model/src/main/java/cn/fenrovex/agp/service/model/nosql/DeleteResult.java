/*
 * Outcome of a delete: acknowledgement flag and removed count.
 */
package cn.fenrovex.agp.service.model.nosql;

public interface DeleteResult {

	 boolean wasAcknowledged() ;

	long getDeletedCount() ;;
}
