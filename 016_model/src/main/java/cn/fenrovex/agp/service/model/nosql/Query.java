package cn.fenrovex.agp.service.model.nosql;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Fluent query builder; most setters return the Query so calls can be chained.
 */
public interface Query extends IBase {

    Query addCriteria(final Criteria criteria);

    Field fields();

    /**
     * Skip takes an int but getSkip returns a long.
     */
    Query skip(final int skip);

    Query limit(final int limit);

    Query withHint(final String indexHint);

    /**
     * A Pageable supplies skip and limit together, so mixing it with separate skip or limit calls
     * can conflict.
     */
    Query with(final Pageable pageable);

    Query with(final Sort sort);

    Set<Class<?>> getRestrictedTypes();;

    Object getQueryObject();

    Object getFieldsObject();

    Object getSortObject();

    long getSkip();

    int getLimit();

    String getHint();

    /**
     * Two ways to set the same time cap: plain milliseconds, or an amount with its unit.
     */
    Query maxTimeMsec(final long maxTimeMsec);

    Query maxTime(final long timeout, final TimeUnit timeUnit);

    Query maxScan(final long maxScan);

    Query comment(final String comment);

    Query useSnapshot();

    Query noCursorTimeout();

    Query exhaust();

    Query slaveOk();

    Query partialResults();

    Meta getMeta();

    void setMeta(final Meta meta);

    /**
     * Page numbering and offsets follow the wrapped implementation; getBase exposes that object.
     */
    interface Pageable {

        <T> T getBase();

        /**
         * Returns the page to be returned.
         *
         * @return the pageNumber
         */
        int getPageNumber();

        /**
         * Returns the number of items to be returned.
         *
         * @return the pageSize
         */
        int getPageSize();

        /**
         * Returns the offset to be taken according to the underlying page and page size.
         *
         * @return the offset to be taken
         */
        long getOffset();

        /**
         * Returns the sorting parameters.
         */
         Sort getSort();

        /**
         * Returns the {@link Pageable} requesting the next page.
         */
         Pageable next();

        /**
         * Returns the previous {@link Pageable} or the first {@link Pageable} if the current one already is the first
         * one.
         */
         Pageable previousOrFirst();

        /**
         * Returns the {@link Pageable} requesting the first page.
         */
         Pageable first();

        /**
         * Returns whether there's a previous {@link Pageable} we can access from the current one. Will return
         * {@literal false} in case the current {@link Pageable} already refers to the first page.
         */
        boolean hasPrevious();
    }

    /**
     * Field selection, reached only through fields() and unwrapped by getBase.
     */
    interface Field {
        public <T> T getBase();
    }

    /**
     * Sorts combine with and, where earlier keys take precedence.
     */
    interface Sort {
        public <T> T getBase();

        Sort and(final Sort sort);
    }

    interface Meta {
        public <T> T getBase();
    }
}
