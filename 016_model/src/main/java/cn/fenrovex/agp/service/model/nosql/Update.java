/*
 * Fluent builder for a document update: each field operator returns an Update, so several changes
 * chain into one, and getUpdateObject yields the rendered native update. push(key), addToSet(key)
 * and bitwise(key) return builders instead, and those expose only their native object through
 * getBase.
 */
package cn.fenrovex.agp.service.model.nosql;

public interface Update extends IBase {

     Update set(final String key, final Object value);

     Update setOnInsert(final String key, final Object value);

     Update unset(final String key);

     Update inc(final String key, final Number inc);

     Update push(final String key, final Object value);

     PushOperatorBuilder push(String key);

    public interface PushOperatorBuilder {

        public <T> T getBase();
    }

     /**
      * Takes an Object array rather than varargs, so callers must build the array themselves.
      */
     Update pushAll(final String key, final Object[] values);

     AddToSetBuilder addToSet(final String key);

     public interface AddToSetBuilder {

        public <T> T getBase();
    }

     Update addToSet(final String key, final Object value);

     Update pop(final String key, final Position pos);


    /**
     * Two constants; ordinals put LAST at 0 and FIRST at 1, so reordering them changes any stored
     * ordinal.
     */
    public enum Position {
        LAST,
        FIRST;

    }

     Update pull(final String key, final Object value);

     /**
      * Also takes an explicit array, like pushAll.
      */
     Update pullAll(final String key, final Object[] values);

     Update rename(final String oldName, final String newName);

     Update currentDate(final String key);

     Update currentTimestamp(final String key);

     Update multiply(final String key, final Number multiplier) ;

     Update max(final String key, final Object max) ;

     Update min(final String key, final Object min) ;

    /**
     * Declares no members and serves only as a type.
     */
    public interface Modifiers {
    }

    public interface Modifier {

         String getKey();

         Object getValue();
    }

     BitwiseOperatorBuilder bitwise(String key) ;

    public interface BitwiseOperatorBuilder {
        public  <T> T getBase();
    }

     Object getUpdateObject() ;
}
