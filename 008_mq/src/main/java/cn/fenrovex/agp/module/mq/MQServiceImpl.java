/*
 * Builds push messages and posts them to a named pub-sub queue. postMessage resolves a system push
 * event from the topic, checks the event's condition and expands its payload template into an XML
 * dictionary or plain text. It then gathers receivers from the event and the argument and hands a
 * MessageEntryData to MessagePubSubHandler.PostMessage. pushMessage takes its payload and receiver
 * ids either directly or from SQL commands run through DataSourceService, and always posts to the
 * AGPClientMQ queue. The shorter postMessage overloads forward to AppMessageHandler.
 */
package cn.fenrovex.agp.module.mq;

import cn.fenrovex.agp.module.mq.handler.AppMessageHandler;
import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.win.pojo.ClientPushMsg;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.EnumUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.core.MQService;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandArgument;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandResult;
import cn.fenrovex.agp.service.model.mq.MessageEntryReceiver;
import cn.fenrovex.agp.service.model.mq.MessagePriority;
import cn.fenrovex.agp.service.model.mq.MessageReceiverType;
import cn.fenrovex.agp.service.model.mq.MessageResult;
import cn.fenrovex.agp.service.model.mq.PostMessageArgument;
import cn.fenrovex.agp.service.model.mq.PushMessageArgument;
import cn.fenrovex.agp.service.model.mq.PushedReceiverType;
import cn.fenrovex.agp.service.model.mq.SysPushEvent;
import cn.fenrovex.agp.service.model.mq.SysPushedUsers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

/**
 * 消息推送
 *
 */
@Service
public class MQServiceImpl implements MQService {

	/**
	 * Returns success false for a null argument, blank topic, unknown event, failed template
	 * replacement, unknown queue or missing receivers, and for any exception (its message
	 * appended). Returns success true without posting when the event's condition is not met.
	 */
	@Override
	public MessageResult postMessage(PostMessageArgument argument) {
		if (argument == null) {
			return new MessageResult(false, "无效的参数");
		}
		if (StringUtils.isBlank(argument.getTopic())) {
			return new MessageResult(false, "无效的参数 topic");
		}
		try {
			SysPushEvent pushEvent = null;
			String queueName = argument.getQueueName();
			String topicName = argument.getTopic();
			Object dict = null;
			List<MessageEntryReceiver> recievers = new ArrayList<>();
			// A blank app id in the argument falls back to the current app context's id.
			String appId = StringUtils.isBlank(argument.getAppId()) ? AppContext.getCurrentAppId() : argument.getAppId();
			// Any msgType other than blank or "Event" skips event lookup, so the message carries
			// an empty MobileString, and both the queue name and the receivers must come from the
			// argument.
			if (StringUtils.isBlank(argument.getMsgType()) || "Event".equals(argument.getMsgType())) {// 未指明消息类型，
																										// 则为系统定义的消息推送事件
				pushEvent = SysPushEvent.getSysPushEvent(argument.getTopic(), true);
				if (pushEvent == null) {
					return new MessageResult(false, "无效的参数 topic");
				}
				// The event's srveventid becomes the topic, and the queue is forced to AGPClientMQ
				// whatever the argument named.
				topicName = pushEvent.getSrveventid();
				queueName = "AGPClientMQ";
				String exeIf = pushEvent.getExecuteIf();
				if (!StringUtils.isBlank(exeIf)) {
					RefObject<Object> exeIfResult = new RefObject<Object>();
					// The condition passes only when evaluation succeeds and yields a non-blank
					// Boolean true. For example, a result of false or null returns success true
					// with the "not satisfied" text and posts nothing. A non-Boolean result fails
					// the cast and is reported by the outer catch.
					if (!ExpressHelper.calculateExpress(exeIf, exeIfResult, new Object[] { argument })
							|| exeIfResult.getArgValue() == null
							|| (StringUtils.isBlank(exeIfResult.getArgValue().toString())
									|| !(Boolean) exeIfResult.getArgValue())) {
						return new MessageResult(true, "条件表达式不满足，未成功发送消息");
					}
				}
				// The event's own template wins; the argument's data is used only when the
				// template is blank.
				String pushData = pushEvent.getPushdata();
				if (StringUtils.isBlank(pushData)) {
					pushData = argument.getData();
				}
				if (!StringUtils.isBlank(pushData)) {
					RefObject<String> data = new RefObject<String>(pushData.trim());
					// Placeholders in the trimmed text are resolved against the argument.
					if (!ExpressHelper.replace(data.getArgValue(), data, new Object[] { argument })) {
						return new MessageResult(false, "参数替换失败");
					}
					
					// Text starting with "<" is taken as an XML fragment. Its tag names are
					// lowercased, it is wrapped in a clientPushMsg root and parsed, and it becomes
					// a dictionary only if parsing yields a ClientPushMsg; otherwise dict stays
					// null.
					if (data.getArgValue().trim().startsWith("<")) {
						Object result = XmlUtil
								.xmlToBean("<clientPushMsg>" + lowerCaseTagNames(data.getArgValue()) + "</clientPushMsg>", ClientPushMsg.class);
						if (result instanceof ClientPushMsg) {
							ClientPushMsg clientPushMsg = (ClientPushMsg) result;
							dict = clientPushMsg.toDictionary();
						}
					}else if(!data.getArgValue().toUpperCase().startsWith("SELECT")) {
						dict = new MobileString(data.getArgValue());
					}

				}else {
					// With no template and no data, the replacement result is not checked before
					// wrapping.
					RefObject<String> data = new RefObject<String>(argument.getData());
					ExpressHelper.replace(data.getArgValue(), data, new Object[] { argument });
					dict = new MobileString(data.getArgValue());
				}
				// recvAppIds is null here, so event receivers are addressed to the resolved app id
				// only.
				List<MessageEntryReceiver> recieverList = getReceivers(pushEvent, appId, null, argument);
				if (recieverList != null) {
					recievers.addAll(recieverList);
				}
			} else {
				dict = new MobileString("");
			}

			MessagePubSubHandler handler = StringUtils.isBlank(queueName) ? null
					: MessagePubSubHandler.GetQueue(queueName);
			if (handler == null) {
				return new MessageResult(false, "无效的队列，或者指定的消息队列不存在");
			}

			MessageEntryData msg = MessageEntryData.From(dict);
			// Receiver ids are expanded with placeholders, then split on commas, e.g. "u1,u2"
			// becomes ["u1","u2"]. Role, User, Unit, Department and App add a receiver only when
			// ids are non-blank. BroadCast adds one even with null ids. These are appended after
			// any event receivers.
			if (argument.getRecieverType() != null) {
				RefObject<String> receiverIds = new RefObject<String>(argument.getRecieverIds());
				if(!StringUtils.isBlank(receiverIds.getArgValue())) ExpressHelper.replace(receiverIds.getArgValue(), receiverIds, new Object[] { argument });

				switch (argument.getRecieverType()) {
				case Role:
				case User:
				case Unit:
				case Department:
				case App:
					if(!StringUtils.isBlank(receiverIds.getArgValue())) {
						MessageEntryReceiver reciever = new MessageEntryReceiver();
						reciever.setAppIds(new String[] { appId });
						reciever.setReceiverType(argument.getRecieverType());
						reciever.setIds(receiverIds.getArgValue() == null ? null : receiverIds.getArgValue().split(","));
						recievers.add(reciever);
					}
					break;
				case BroadCast:
					MessageEntryReceiver reciever = new MessageEntryReceiver();
					reciever.setAppIds(new String[] { appId });
					reciever.setReceiverType(argument.getRecieverType());
					reciever.setIds(receiverIds.getArgValue() == null ? null : receiverIds.getArgValue().split(","));
					recievers.add(reciever);
					break;
				default:
				}
			}
			if (recievers.size() <= 0) {
				return new MessageResult(false, "消息未定义接收者!");
			}
			msg.setReciever(recievers.toArray(new MessageEntryReceiver[0]));
			msg.setSOCKETTYPE("socket_key_pushMsg");
			// A missing priority is sent as MessagePriority.Default.
			MessagePubSubHandler.PostMessage(appId, queueName, topicName,
					argument.getPriority() == null ? MessagePriority.Default : argument.getPriority(), msg);
			return new MessageResult(true, "消息发送成功!");
		} catch (Exception e) {
			return new MessageResult(false, "执行出现内部错误，消息发送失败!" + e.getMessage());
		}
	}

	/**
	 * Matches "<" or "</" followed by a tag name that starts with a letter or underscore and runs
	 * up to whitespace, ">" or "/", so attributes and text are not matched.
	 */
	private static final Pattern TAG_NAME = Pattern.compile("</?[A-Za-z_][^\\s>/]*");

	/**
	 * Lowercases only tag names, e.g. "<Title a=\"X\">Hi</Title>" becomes "<title
	 * a=\"X\">Hi</title>"; quoteReplacement keeps "$" and "\" in names literal.
	 */
	private static String lowerCaseTagNames(String xml) {
		Matcher m = TAG_NAME.matcher(xml);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group().toLowerCase()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Turns the event's configured receivers into message receivers addressed to recvAppIds, or to
	 * appId when that is null or empty. Entries with no pushed type are skipped, and ids
	 * containing an expression are resolved through the resolver; a failed resolution drops the
	 * ids. Role and User entries need at least one id, while EndDevice entries are added even with
	 * null ids. Returns null rather than an empty list.
	 */
	public List<MessageEntryReceiver> getReceivers(SysPushEvent pushEvent, String appId, String[] recvAppIds,
			IParamerValueResolver resolver) {
		if (pushEvent.getReceivers() == null || pushEvent.getReceivers().size() <= 0) {
			return null;
		}
		String[] receiverAppIds = recvAppIds == null || recvAppIds.length <= 0 ? new String[] { appId } : recvAppIds;
		boolean hasExpress = false;

		List<MessageEntryReceiver> ims = new ArrayList<MessageEntryReceiver>();
		for (SysPushedUsers pushedUsers : pushEvent.getReceivers()) {
			if (pushedUsers.getPushedtype() == null) {
				continue;
			}
			int pushedType = pushedUsers.getPushedtype();
			String ids = pushedUsers.getPushedid();

			if (!StringUtils.isBlank(ids)) {
				boolean isExp = ExpressHelper.isExpress(ids);
				if (!hasExpress && isExp) {
					hasExpress = true;
				}
				if (isExp) {
					RefObject<String> refIds = new RefObject<String>(ids);
					if (!ExpressHelper.replace(ids, refIds, new Object[] { resolver })) {
						ids = null;
					} else {
						ids = refIds.argValue;
					}
				}
			}

			String[] idArr = ids == null || StringUtils.isBlank(ids) ? null : ids.split(",");
			// The stored integer type is mapped to its PushedReceiverType value; types other than
			// Role, User and EndDevice add nothing.
			PushedReceiverType receiverType = EnumUtil.valueOf(PushedReceiverType.class, pushedType);
			switch (receiverType) {
			case Role:
			case User:
				if ((idArr != null) && (idArr.length > 0)) {
					MessageEntryReceiver entryReceiver = new MessageEntryReceiver();
					MessageReceiverType msgRecType = receiverType == PushedReceiverType.Role ? MessageReceiverType.Role
							: MessageReceiverType.User;
					entryReceiver.setReceiverType(msgRecType);
					entryReceiver.setIds(idArr);
					entryReceiver.setAppIds(receiverAppIds);
					ims.add(entryReceiver);
				}
				break;
			case EndDevice:
				MessageEntryReceiver entryReceiver = new MessageEntryReceiver();
				entryReceiver.setReceiverType(MessageReceiverType.EndDevice);
				entryReceiver.setIds(idArr);
				entryReceiver.setAppIds(receiverAppIds);
				ims.add(entryReceiver);
				break;
			default:
			}

		}
		return ims.size() > 0 ? ims : null;
	}

	/**
	 * The receiver's app ids are the comma-split disAppids, while the unsplit string is passed as
	 * the app id to PostMessage. The event id is used as the topic, and the integer recType is
	 * mapped to MessageReceiverType. A null result from getRecIds leaves the receiver with null
	 * ids.
	 */
	@Override
	public MessageResult pushMessage(PushMessageArgument argument) {
		String pushData = getPushData(argument);
		if(pushData == null) {
			return new MessageResult(false, "推送的消息为空!");
		}
		String[] recIds = getRecIds(argument);
		String queueName = "AGPClientMQ";
		List<MessageEntryReceiver> recievers = new ArrayList<>();
		MessageEntryData msg = new MessageEntryData();
		msg.setData(MessageEntryData.ObjectToByte(pushData));
		MessageEntryReceiver reciever = new MessageEntryReceiver();
		reciever.setAppIds(argument.getDisAppids().split(","));
		reciever.setReceiverType(MessageReceiverType.valueOf(argument.getRecType()));
		reciever.setIds(recIds);
		recievers.add(reciever);
		
		if (recievers.size() <= 0) {
			return new MessageResult(false, "消息未定义接收者!");
		}
		msg.setReciever(recievers.toArray(new MessageEntryReceiver[0]));
		msg.setSOCKETTYPE("socket_key_pushMsg");
		MessagePubSubHandler.PostMessage(argument.getDisAppids(), queueName, argument.getEventId(), MessagePriority.Default, msg);
		return new MessageResult(true, "消息发送成功!");
	}

	/**
	 * With no dataSql, the argument's data is returned as is. Otherwise the first row's
	 * msgFieldName column is returned as a string, or null when the SQL returns no rows.
	 */
	public String getPushData(PushMessageArgument argument) {
		if (argument.getDataSql() == null) {
			return argument.getData();
		}
		List<Map> resultList = getPushEventBySqlId(argument, argument.getDataSql());
		if (resultList != null && resultList.size() > 0) {
			return Convert.toString(resultList.get(0).get(argument.getMsgFieldName()));
		}
		return null;
	}

	/**
	 * Returns null for the All type or when recSqlId is null. For Role, recSqlId holds literal
	 * comma-separated role ids, not a SQL id. For other types, the SQL is run and each row's
	 * userIdFieldName column is collected. The HashSet drops duplicates without keeping order,
	 * e.g. "r1,r2,r1" gives r1 and r2. An empty set yields null.
	 */
	public String[] getRecIds(PushMessageArgument argument) {
		if (argument.getRecSqlId() == null || argument.getRecType() == MessageReceiverType.All.getValue()) {
			return null;
		}
		Set<String> ids = new HashSet<>();
		if (MessageReceiverType.Role.equals(MessageReceiverType.valueOf(argument.getRecType()))) {
			String[] strs = argument.getRecSqlId().split(",");
			for (String id : strs) {
				ids.add(id);
			}
		} else {

			List<Map> resultList = getPushEventBySqlId(argument, argument.getRecSqlId());
			if (resultList != null && resultList.size() > 0) {
				for (Map m : resultList) {
					String id = Convert.toString(m.get(argument.getUserIdFieldName()));
					ids.add(id);
				}
			}
		}
		if (ids.size() <= 0) {
			return null;
		}
		return ids.toArray(new String[0]);
	}

	/**
	 * Runs the SQL command through DataSourceService with the argument's input and shared
	 * arguments, asking for all result rows. Returns the rows as maps, or null when there is no
	 * list result.
	 */
	public List<Map> getPushEventBySqlId(PushMessageArgument argument, String sqlId) {
		RemoteCommandArgument arg = new RemoteCommandArgument();
		arg.setInputArgument(argument.getInputArgument());
		arg.setSharedArgument(argument.getSharedArgument());
		arg.setSqlId(sqlId);
		arg.setAllResult(true);
		RemoteCommandResult result = DataSourceService.instance().executeSqlCmd(arg);
		List ims = result.getListResult();
		if (ims == null) {
			return null;
		}
		return ims;
	}

	public void postMessage(String appId, String topic, Object data) {
		AppMessageHandler.PostMessage(appId, topic, data);
	}

	public void postClientMessage(String appId, String topic, Object data) {
		AppMessageHandler.PostClientMessage(appId, topic, data);
	}

	@Override
	public void postMessage(String appId, String queueName, String topic, Object data) {
		AppMessageHandler.PostMessage(appId, queueName, topic, data);
	}


}
