package cn.fenrovex.agp.service.log;

/**
 * Builder of an API call log entry.
 */
public interface ILogApiBuilder extends ILogInfoBuilder {
    ILogApiBuilder api(String apiName, Object apiParam);

    /**
     * The same as api(apiName, null): the name is logged with no parameters.
     */
    default ILogApiBuilder apiName(String apiName) {
        return api(apiName, null);
    }
}
