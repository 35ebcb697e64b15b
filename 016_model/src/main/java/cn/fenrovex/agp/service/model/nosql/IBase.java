/*
 * Root of the wrapper types: getBase returns the wrapped native object, typed by the caller's
 * assignment, so a wrong target type fails with ClassCastException at the caller.
 */
package cn.fenrovex.agp.service.model.nosql;

public interface IBase {
      <T> T  getBase();
}
