/*
 * Runs the configured policies for a single event, sending each matching policy to an
 * IPolicyHandler that ContextManager finds by the policy's action name. Results that handlers
 * choose to register are kept per policy, so later policies and condition expressions can read
 * earlier results by policy id. execute sets the source for the run and restores the previous one
 * in a finally block. Handlers read parameters through getPolicyArgument, which checks the
 * policy's declared arguments and then the source, and through resolveParamerValue, which reads
 * the container's argument object. reset and dispose clear the stored results.
 */
package cn.fenrovex.agp.module.datasource.policy;

import cn.fenrovex.agp.platform.core.app.ServiceInvokeContext;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IPolicy;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.policy.IPolicyHandler;
import cn.fenrovex.agp.service.core.policy.IPolicyHandlerContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyContainer implements IPolicyHandlerContainer {

	 private List<IPolicy> policies ;
	 private Object source ;
	/**
	 * Holds the results per policy. Only non-null values are stored, and lookups by policy id scan
	 * all entries.
	 */
	final Map<IPolicy, Object> dictionary = new HashMap<IPolicy, Object>();
	private Object argument;

	public PolicyContainer(List<IPolicy> policies, Object arg){
		this.policies = policies;
		this.argument = arg;
	}

	public Object getArgument() {
		return argument;
	}

	public void setArgument(Object argument) {
		this.argument = argument;
	}

	public void reset() {
		this.source = null;
		this.dictionary.clear();
	}

	protected IPolicyHandler createPolicyHandler(IPolicy policy) {
		// The handler receives its policy and this container before the caller adds the per-run
		// settings.
		IPolicyHandler handler = ContextManager.find(policy.getPolicyAction(), IPolicyHandler.class);
		handler.setPolicy(policy);
		handler.setContainer(this);
		return handler;
	}
//判断value是否有值 然后set到参数中
	public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
		// Reads the named property from the argument object into value. With no argument object
		// the result is false.
		if(getArgument()!=null) {
			return PropertyValueHelper.getValue(getArgument(), paramerName, paramerNameRange, true, value);
		}
		value = null;
		return false;
	}

	public boolean resolvePrefix(String prefixName, String[] prefixRange, RefObject value) {
		// Only a non-empty prefix with no range is resolved, as a lookup of an earlier policy
		// result with that id. Every other combination returns false.
		if (!StringUtils.isEmpty(prefixName) && (prefixRange == null || prefixRange.length <= 0)) {
			return onResolvePolicyObject(prefixName, value);
		}
		value = null;
		return false;
	}

	protected boolean onResolvePolicyObject(String paramerName, RefObject value) {
		// A found result is written into value.argValue. A null result counts as not found.
		Object o = this.findResult(paramerName);
		if (o != null) {
			value.argValue = o;
			return true;
		}
		value = null;
		return false;
	}

	public Object findResult(String policyId) {
		Object o = null;
		for (java.util.Map.Entry<IPolicy, Object> kp : this.dictionary.entrySet()) {
			// Policy ids are compared exactly, with case mattering. If several policies share an
			// id, the HashMap's iteration order decides which result is returned.
			if (kp.getKey().getPolicyId().equals(policyId)) {
				o = kp.getValue();
				break;
			}
		}
		return o;
	}

	protected void addResult(IPolicy policy, Object value) {
		// Null values are never stored, so findResult cannot tell an absent result from a null
		// one.
		if (value == null)
			return;
		// Removing the entry before putting replaces the key object as well as the value, so the
		// map keeps the newest policy instance when an equal one was already present.
		if (this.dictionary.containsKey(policy)) {
			this.dictionary.remove(policy);
		}
		this.dictionary.put(policy, value);
	}

	public void dispose() {
		this.dictionary.clear();
		this.policies = null;
		this.source = null;
	}

	public void execute(ServiceInvokeContext context, String resId, String eventName, Object source, IDB db) {
		// The previous source is saved here and restored in finally, even when a policy throws.
		Object savedSource = this.source;
		try {
			this.source = source;
			IPolicyHandler handler;
			for (IPolicy policy : this.policies) {
				// A policy runs only if all of these hold: its event name matches exactly, it has
				// an action, its resId matches the given resId ignoring case, and, when it has no
				// resId, the given resId is empty. For example, a policy with an empty resId is
				// skipped for resId "orders".
				if (policy.getEventName().equals(eventName)) {
					if (StringUtils.isEmpty(policy.getPolicyAction())) {
						continue;
					}
					if (!StringUtils.isEmpty(policy.getResId()) && !StringUtils.equalsIgnoreCase(resId, policy.getResId()))
						continue;
					if (StringUtils.isEmpty(policy.getResId())) {// 当策略未指定为table or res时，需要多个table/res使用声明
						if (!StringUtils.isEmpty(resId))
							continue;// 当不为空时表示为声明的表
					}
					// The condition is evaluated with the source and this container as arguments.
					// The policy runs only if evaluation succeeded and the result converts to 1.
					if (!StringUtils.isEmpty(policy.getIfExpress())) {
						// 执行脚本
						String express = policy.getIfExpress();
						RefObject ret = new RefObject(null);
						boolean called = ExpressHelper.calculateExpress(express, ret, new Object[] { this.source, this });
						if(!called)
							continue;
						int retInt = Convert.toObj(ret, Integer.class);
						if(retInt !=1)
							continue;
					}

					handler = this.createPolicyHandler(policy);
					handler.setResId(resId);
					handler.setSource(source);
					handler.setContext(context);
					handler.setCmdExecutorProvider(db);
					try {
						Object arg = handler.createPolicyArgument();
						Object obj = handler.handle(arg);
						// A result is stored only when it is non-null and the handler asks for it
						// to be registered.
						if (obj != null && handler.isNeedRegisterResult()) {
							this.addResult(policy, obj);
						}
					} catch (RuntimeException e2) {
							throw new RuntimeException(e2.getMessage());
					} catch (Exception ee) {ee.printStackTrace();
						if (!policy.isContinueIfFailed()) {
							throw new RuntimeException(ee.getMessage(), ee);
						}
					}
				}

			}
		} finally {
			this.source = savedSource;
		}
	}

	public Object getPolicyArgument(IPolicyHandler handler, String paramerName) {
		IPolicy policy = handler.getPolicy();
		if (policy == null || StringUtils.isBlank(paramerName))
			return null;
		// Lookup order: first a declared argument whose column name matches ignoring case, with
		// its value taken from the policy; then a property of the handler's source; otherwise
		// null. Errors while reading the property are printed, and the method then returns null.
		List<IColumnInfo> args = policy.getArgument();
		if (args != null) {
			for (IColumnInfo arg : args) {
				if (paramerName.equalsIgnoreCase(arg.getColumnName())) {
					return policy.getArgumentValue(arg);
				}
			}
		}

		if (handler.getSource() != null) {
			RefObject value = new RefObject(null);
			try {
				if (!PropertyValueHelper.getPropertyObject(handler.getSource(), paramerName, true, value))
					return null;
				return value.argValue;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

    public List<IPolicy> getPolicies(){return this.policies;}
    public Object getSource(){return source;}
	/**
	 * This returns the live result map itself, so any change a caller makes affects later
	 * findResult lookups.
	 */
	public Map<IPolicy, Object> getDictionary(){return this.dictionary;}
    public void setPolicies(List<IPolicy> policies){this.policies = policies;}
    public void setSource(Object source){this.source = source;}
}
