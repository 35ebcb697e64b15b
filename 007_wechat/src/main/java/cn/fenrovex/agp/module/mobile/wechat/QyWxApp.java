/*
 * Holds the corp ID, agent ID and secret ID of one app, plus a nested collection that builds
 * several apps from comma-separated strings and finds one by agent ID.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QyWxApp {

    /**
     * Arguments go in corp, agent, secret order, while the collection's constructor takes the
     * agent ID first.
     */
    public QyWxApp(String corpId, String agentId, String secretId) {

        this.corpId = corpId;
        this.agentId = agentId;
        this.secretId = secretId;
    }

    public QyWxApp() {
    }

    public static class QyWxAppCollection {

        /**
         * Splits each string on commas and pairs entries by position: agentId "1,2", corpId
         * "c1,c2" and secretId "s1,s2" give apps (c1,1,s1) and (c2,2,s2). The loop counts agent
         * IDs, so a shorter corp or secret list throws ArrayIndexOutOfBoundsException and surplus
         * entries there are ignored.
         */
        public QyWxAppCollection(String agentId, String corpId, String secretId) {
            String[] agentIds = agentId.split(",");
            String[] corpIds = corpId.split(",");
            String[] secretIds = secretId.split(",");
            for (int i = 0; i < agentIds.length; i++) {
                appList.add(new QyWxApp(corpIds[i], agentIds[i], secretIds[i]));
            }
        }

        public QyWxApp getApp(String agentId) {
            // Never returns null. A null agentId gives the first app; an unknown agentId yields a
            // new empty app whose fields are all null. For duplicate IDs the first match wins.
            return appList.stream().filter(a -> Objects.nonNull(a.getAgentId())).filter(a -> agentId == null || a.getAgentId().equals(agentId)).findFirst().orElse(new QyWxApp());
        }

        public List<QyWxApp> getAppList() {
            return appList;
        }

        /**
         * Replaces the list outright; later getApp calls search only the new one.
         */
        public void setAppList(List<QyWxApp> appList) {
            this.appList = appList;
        }

        private List<QyWxApp> appList = new ArrayList<>();

    }

    public String getCorpId() {
        return corpId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    private String corpId;
    private String agentId;
    private String secretId;
}
