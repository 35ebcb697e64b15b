package cn.fenrovex.agp.platform.core.data;

import java.util.List;

/**
 * A group of data policies.
 */
public interface IPolicyGroup {

    /**
     * The policies of the group; each carries its own resource id and event name.
     */
    List<IPolicy> getPolicies();
}
