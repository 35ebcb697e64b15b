/*
 * A Spring MVC controller under /api/datasourceservice, where most endpoints read a JSON body into
 * an argument object, pass it to DataSourceServiceImpl and return the service's result as the
 * response body. Two endpoints do their own work instead. checkUnique builds and runs a one-row
 * lookup on a database from DbHelper. getTxAddress forwards three request values to an HTTP
 * endpoint set in configuration and returns the raw reply text. FetchChartPathData and getMapCity
 * carry @IgnoreAuthen, and getMapCity is the only GET mapping.
 */
package cn.fenrovex.agp.module.datasource.ctrl;

import cn.fenrovex.agp.module.datasource.impl.DataSourceServiceImpl;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.AgpResponse;
import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agp.service.model.datasource.DataSourceLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.DeleteResArgument;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;
import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandArgument;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;
import cn.fenrovex.agp.service.model.datasource.UpdateResArgument;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/datasourceservice")
public class DataSourceServiceCtrl {

    private static final Logger log = LoggerFactory.getLogger(DataSourceServiceCtrl.class);

    @Autowired
    DataSourceServiceImpl dataSourceService;

    /**
     * Platform logger, used by getTxAddress to record the reply body.
     */
    cn.fenrovex.agp.platform.core.log.Logger logger = cn.fenrovex.agp.platform.core.log.LoggerFactory.getLogger(this.getClass());

    /**
     * Returns true when no row of table resid has column field equal to value. It returns false
     * when such a row exists or when either name fails isSqlName, so a caller cannot tell an
     * invalid name from a duplicate.
     */
    @RequestMapping("checkUnique")
    @ResponseBody
    public Object checkUnique(@RequestBody Map<String, String> argument) {
        String resid = argument.get("resid");
        String field = argument.get("field");
        String value = argument.get("value");
        if (!isSqlName(resid) || !isSqlName(field)) {
            return false;
        }
        IDB dataBase = DbHelper.createDataBase();
        // Single quotes in the value are doubled so it stays inside one SQL literal. For example,
        // resid T_USER, field CODE and value A'1 give: select 1 from T_USER where CODE = 'A''1'. A
        // missing value becomes the text null through String.valueOf, so it is compared against
        // the literal 'null'.
        String cmd = "select 1 from " + resid + " where " + field + " = '" + String.valueOf(value).replace("'", "''") + "'";
        // No bind parameters are passed, since the value is already in the SQL text; any non-null
        // row means the value is taken.
        Map<String, Object> result = dataBase.selectMapOne(cmd, null);
        if (result != null) {
            return false;
        } else {
            return true;
        }
    }

    // Table and column names are put into the SQL text directly, so only plain identifiers are accepted
    private static boolean isSqlName(String name) {
        return name != null && name.matches("[A-Za-z0-9_.]+");
    }

    @RequestMapping("selectDataSource")
    @ResponseBody
    public Object selectDataSource(@RequestBody DataSourceLoadArg argument) {
        return dataSourceService.selectDataSource(argument);
    }

    @RequestMapping("selectEntity")
    @ResponseBody
    public Object selectEntity(@RequestBody DataSourceLoadArg arg) {
        return dataSourceService.selectEntity(arg);
    }

    @RequestMapping("saveDataSource")
    @ResponseBody
    public Object saveDataSource(@RequestBody DataSourceSaveArg argument) {
        return dataSourceService.saveDataSource(argument);
    }

    @RequestMapping("saveEntity")
    @ResponseBody
    public SelectListResult saveEntity(@RequestBody DataSourceSaveArg arg) {
        return dataSourceService.saveEntity(arg);
    }

    @RequestMapping("getUserRange")
    @ResponseBody
    public Object getUserRange(@RequestBody GetUserRangeArgument arg) {
        return dataSourceService.getUserRange(arg);
    }

    @RequestMapping("fetchResCode")
    @ResponseBody
    public Object fetchResCode(@RequestBody DataSourceSaveArg argument) {
        // Unlike the neighbouring endpoints, the service result is wrapped in AgpResponse.success
        // here rather than returned as it is.
        return  AgpResponse.success(dataSourceService.fetchResCode(argument));
    }
    @RequestMapping("checkResCode")
    @ResponseBody
    public Object checkResCode(@RequestBody DataSourceSaveArg argument) {
        return  dataSourceService.checkResCode(argument);
    }
    @RequestMapping("executeSqlCmd")
    @ResponseBody
    public Object executeSqlCmd(@RequestBody RemoteCommandArgument argument) {
        return  dataSourceService.executeSqlCmd(argument);
    }

    @RequestMapping("fetchUniqueId")
    @ResponseBody
    public Object fetchUniqueId(@RequestBody FetchEntityModeArgument argument) {
        return  dataSourceService.fetchUniqueId(argument);
    }

    @RequestMapping("FetchChartPathData")
    @ResponseBody
    @IgnoreAuthen
    public Object FetchChartPathData(@RequestBody RemoteCommandArgument argument) {
        return  dataSourceService.FetchChartPathData(argument);
    }

    @RequestMapping("deleteres")
    @ResponseBody
    public Object DeleteRes(@RequestBody DeleteResArgument argument) {
        return  dataSourceService.DeleteRes(argument);
    }

    @RequestMapping("updateres")
    @ResponseBody
    public Object UpdateRes(@RequestBody UpdateResArgument argument) {
        return  dataSourceService.UpdateRes(argument);
    }
    @RequestMapping("selectName")
    @ResponseBody
    public Object selectResName(@RequestBody FetchEntityModeArgument argument) {
        return  dataSourceService.selectResName(argument);
    }

    @GetMapping("getMapCity")
    @ResponseBody
    @IgnoreAuthen
    public ResponseEntity<String> getMapCity(HttpServletRequest request){
        // The id is read from the query string through WebHelper because this GET endpoint has no
        // body.
        String cityId = WebHelper.getParameter(request, "id");

        // The service returns a String, which is sent with an application/json content type so the
        // client parses it as JSON instead of as plain text.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON)
                .body(dataSourceService.loadMapCity(cityId));
    }

    /**
     * Calls a configured external address service and returns its reply body as a String. It
     * returns null when the call or the body parsing throws, after printing the stack trace.
     */
    @RequestMapping("getTxAddress")
    @ResponseBody
    public Object GetTxAddress(@RequestBody Map<String, String> argument){
        // A new client is built on each call and closed in the finally block, so no connection
        // state is shared between requests.
        CloseableHttpClient httpClient= HttpClientBuilder.create().build();
        String encodedId= argument.get("id");
        // Missing values for id, add and userId become empty strings, so all three parameters are
        // always present in the query, just possibly empty.
        if(StringUtils.isEmpty(encodedId)){
            encodedId="";
        }

        // The second argument is the fallback used when txaddress.key is not configured; the same
        // pattern applies to txaddress.url below.
        String q= ConfigManager.getPropertyValue("txaddress.key", "YOUR_QUERY_KEY");

        String add= argument.get("add");
        if(StringUtils.isEmpty(add)){
            add="";
        }
        String userId= argument.get("userId");
        if(StringUtils.isEmpty(userId)){
            userId="";
        }

        // The key q is appended as it is, while URLEncodedUtils.format form-encodes the other
        // three pairs in UTF-8 and joins them with &. For example, encodedId 7, an empty userId
        // and add "x y" give encodedId=7&userId=&add=x+y.
        HttpGet httpGet = new HttpGet(ConfigManager.getPropertyValue("txaddress.url", "http://numplate.example/api/indexPage/numPlateInfo")+"?"+
                "q="+q+"&"+URLEncodedUtils.format(Arrays.asList(new BasicNameValuePair("encodedId", encodedId),
                        new BasicNameValuePair("userId", userId), new BasicNameValuePair("add", add)), "UTF-8")
        );
        httpGet.setHeader("Content-Type","application/json;charset=utf8");
        CloseableHttpResponse response = null;
        try {
            // If execute throws, response stays null and the finally block skips closing it.
            response = httpClient.execute(httpGet);
            HttpEntity responseEntity = response.getEntity();
            String body = EntityUtils.toString(responseEntity);
            logger.info("天心地址抓取：{}",body);
            return body;
        } catch (ParseException | IOException e) {
            // The exception is swallowed here, so control runs through finally and reaches the
            // final return null.
            e.printStackTrace();
        }finally {
            try {
                // Each close is guarded by a null check because the finally block also runs when
                // setup or execute failed partway.
                if(httpClient!=null){
                    httpClient.close();
                }
                if(response!=null){
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
