/*
 * Names one channel of a service endpoint and holds its settings, which stay null until
 * setSettings is called.
 */
package cn.fenrovex.agp.module.mq.win.pojo;

public class ServiceEndPointChannel {

	private String name;
	private ServiceEndPointPropertyCollection settings;

	public String getName() {
		return name;
	}

	public ServiceEndPointPropertyCollection getSettings() {
		return settings;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSettings(ServiceEndPointPropertyCollection settings) {
		this.settings = settings;
	}

}
