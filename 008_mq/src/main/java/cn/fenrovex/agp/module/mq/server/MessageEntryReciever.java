/*
 * Describes who receives a message: a receiver type plus arrays of ids and app ids. The entity's
 * GetData and SetData hooks copy these into and out of a map under the keys type, ids and appIds.
 */
package cn.fenrovex.agp.module.mq.server;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.mq.MessageReceiverType;

import java.util.Map;

public class MessageEntryReciever extends StructalEntity{
	private static final long serialVersionUID = 1L;
	private MessageReceiverType type;
    private String[] ids;
    private String[] appIds;

	@Override
	protected void GetData(Map<String, Object> info)
	{
		info.put("type", type);
		info.put("ids", ids);
		info.put("appIds", appIds);
	}

    @Override
    protected void SetData(Map<String, Object> info) {
        // A missing key yields null, and a value of another type makes the cast throw
        // ClassCastException.
        type = (MessageReceiverType) info.get("type");
        ids = (String[]) info.get("ids");
        appIds = (String[]) info.get("appIds");
    }

    public MessageReceiverType getType() {
		return type;
	}

	public String[] getIds() {
		return ids;
	}

	public String[] getAppIds() {
		return appIds;
	}

    /**
     * Separate from type: it is not part of the map conversion, and only getRecieverType and
     * setRecieverType touch it.
     */
    public MessageReceiverType RecieverType;

    public MessageReceiverType getRecieverType() {
        return RecieverType;
    }

	public void setType(MessageReceiverType type) {
		this.type = type;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public void setAppIds(String[] appIds) {
		this.appIds = appIds;
	}

	public void setRecieverType(MessageReceiverType recieverType) {
		RecieverType = recieverType;
	}
}
