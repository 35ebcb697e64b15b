/*
 * Describes a named service endpoint at a URL, with its setting properties and its list of
 * channels, each channel carrying its own settings.
 */
package cn.fenrovex.agp.module.mq.win.pojo;

public class ServiceEndPoint {

	private String name;
	private String url;
	private ServiceEndPointPropertyCollection settings;
	private ServiceEndPointChannelCollection channels;
	 
	/**
	 * Empty collections are created here, so both getters return non-null lists until a setter
	 * replaces them, which may be with null.
	 */
	public ServiceEndPoint(){
		settings = new ServiceEndPointPropertyCollection();
		channels = new ServiceEndPointChannelCollection();
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public ServiceEndPointPropertyCollection getSettings() {
		return settings;
	}
	public ServiceEndPointChannelCollection getChannels() {
		return channels;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setSettings(ServiceEndPointPropertyCollection settings) {
		this.settings = settings;
	}
	public void setChannels(ServiceEndPointChannelCollection channels) {
		this.channels = channels;
	}
}
