package cn.fenrovex.agp.platform.core.data;

import java.util.List;

/**
 * A data policy: an action run on a resource event, with its arguments.
 */
public interface IPolicy {

    String getPolicyId();

    String getResId();

    String getEventName();

    String getPolicyAction();

    String getIfExpress();

    boolean isContinueIfFailed();

    /**
     * The policy arguments, each an IColumnInfo (name and value expression).
     */
    List getArgument();

    /**
     * column is expected to be one of the entries of getArgument.
     */
    Object getArgumentValue(IColumnInfo column);
}
