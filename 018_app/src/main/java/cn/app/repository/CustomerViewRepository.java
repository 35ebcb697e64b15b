package cn.app.repository;

import cn.app.model.CustOrder;
import cn.app.model.Customer;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.repository.core.BaseViewReposiotry;
import cn.fenrovex.agp.repository.core.IOperatorProvider;
import cn.fenrovex.agp.repository.core.RealDataSourceName;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemSaveArg;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.SelectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The data sources of the customer page: "customerList" loads the customers (optionally those whose
 * name contains the query value NAME; LOGO, the name of an image of the app's Image folder, comes
 * as that image's path) and saves the page's added, changed and deleted rows;
 * "orderList" does the same for the orders of the customer given as CUSTID.
 */
@Repository
public class CustomerViewRepository extends BaseViewReposiotry {

    @RealDataSourceName("customerList")
    public SelectResult queryCustomerList(DataSourceItemLoadArg arg) {
        IDB db = DBService.createDB(null);
        Map<String, Object> params = new HashMap<>();
        StringBuilder sql = new StringBuilder("select ID, NAME, PHONE, GRADE, RECDATE, LOGO from Customer");
        Object name = toMap(arg).get("NAME");
        if (name != null && !StringUtils.isBlank(name.toString())) {
            sql.append(" where NAME like ").append(db.buildParamHolder("NAME"));
            params.put(db.buildParameterName("NAME"), "%" + name + "%");
        }
        sql.append(" order by NAME");
        List<Map<String, Object>> rows = db.selectMaps(sql.toString(), params);
        // the columns of the customer's dictionary: its image column LOGO loads as the image's path
        arg.setDataColumns(ResDataDict.getResDataDict(Customer.class.getName()));
        return wrapResult(arg, "ID", rows.size(), rows);
    }

    @RealDataSourceName("customerList")
    public boolean saveCustomerList(IOperatorProvider operatorProvider, DataSourceItemSaveArg arg) {
        return saveDataSourceForEntity(operatorProvider, Customer.class.getName(), arg);
    }

    @RealDataSourceName("orderList")
    public SelectResult queryOrderList(DataSourceItemLoadArg arg) {
        IDB db = DBService.createDB(null);
        Map<String, Object> params = new HashMap<>();
        params.put(db.buildParameterName("CUSTID"), toMap(arg).get("CUSTID"));
        List<Map<String, Object>> rows = db.selectMaps("select ORDERID, CODE, CUSTID, AMOUNT, REMARK from CustOrder where CUSTID = "
            + db.buildParamHolder("CUSTID") + " order by ORDERID", params);
        return wrapResult(arg, "ORDERID", rows.size(), rows);
    }

    @RealDataSourceName("orderList")
    public boolean saveOrderList(IOperatorProvider operatorProvider, DataSourceItemSaveArg arg) {
        return saveDataSourceForEntity(operatorProvider, CustOrder.class.getName(), arg);
    }
}
