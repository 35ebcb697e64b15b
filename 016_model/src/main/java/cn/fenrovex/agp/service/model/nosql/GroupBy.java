/*
 * Fluent group-by spec; each setter takes its document or function as a String.
 */
package cn.fenrovex.agp.service.model.nosql;

public interface GroupBy extends IBase {

     GroupBy initialDocument(final String initialDocument);

     GroupBy reduceFunction(final String reduceFunction);

     GroupBy finalizeFunction(String finalizeFunction);
}
