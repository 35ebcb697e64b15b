/*
 * Wraps one InstanceInfo reference as a result; it is null unless setInstanceInfo was called, so
 * readers have to allow for a missing value.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

import cn.fenrovex.agp.service.model.batchflow.engine.model.InstanceInfo;

public class StartResult {
    private InstanceInfo instanceInfo;

    public void setInstanceInfo(InstanceInfo instanceInfo) {
        this.instanceInfo = instanceInfo;
    }

    public InstanceInfo getInstanceInfo() {
        return instanceInfo;
    }
}
