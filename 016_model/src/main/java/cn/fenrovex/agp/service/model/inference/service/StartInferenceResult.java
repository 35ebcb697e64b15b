/*
 * Response holder wrapping one engine InstanceInfo, with no other fields.
 */
package cn.fenrovex.agp.service.model.inference.service;

import cn.fenrovex.agp.service.model.inference.engine.model.InstanceInfo;

public class StartInferenceResult {
    private InstanceInfo instanceInfo;

    public void setInstanceInfo(InstanceInfo instanceInfo) {
        this.instanceInfo = instanceInfo;
    }

    public InstanceInfo getInstanceInfo() {
        return this.instanceInfo;
    }
}
