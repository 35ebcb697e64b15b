/*
 * Shared by the policy handlers: it holds the current argument, finds results by policy code,
 * gives out per-handler arguments and resolves parameter prefixes and values.
 */
package cn.fenrovex.agp.service.core.policy;

import cn.fenrovex.agp.platform.core.data.IParamerPrefixResolver;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;

public interface IPolicyHandlerContainer extends  IParamerPrefixResolver, IParamerValueResolver {

    Object getArgument();
    void setArgument(Object value);

    Object findResult(String policyCode);

    Object getPolicyArgument(IPolicyHandler handler, String policyType);
}
