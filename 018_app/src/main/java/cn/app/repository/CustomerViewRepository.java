package cn.app.repository;

import cn.app.model.CustOrder;
import cn.app.model.Customer;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.repository.core.BaseViewReposiotry;
import cn.fenrovex.agp.repository.core.IOperatorProvider;
import cn.fenrovex.agp.repository.core.RealDataSourceName;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.util.ISqlCoder;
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
 * "orderList" does the same for the orders of the customer given as CUSTID. Both load the page of
 * rows that the load's pageIndex and pageSize ask for. The saves are checked against the user's
 * limits on the resource ids customer and custorder, whatever resId the item names.
 */
@Repository
public class CustomerViewRepository extends BaseViewReposiotry {

    @RealDataSourceName("customerList")
    public SelectResult queryCustomerList(DataSourceItemLoadArg arg) {
        IDB db = DBService.createDB(null);
        Map<String, Object> params = new HashMap<>();
        StringBuilder filter = new StringBuilder();
        // A missing or blank NAME adds no filter, so every customer is listed.
        Object name = toMap(arg).get("NAME");
        if (name != null && !StringUtils.isBlank(name.toString())) {
            filter.append("NAME like ").append(db.buildParamHolder("NAME"));
            // The value is bound as a parameter and matched anywhere in the name: "ann" becomes
            // "%ann%".
            params.put(db.buildParameterName("NAME"), "%" + name + "%");
        }
        // the columns of the customer's dictionary: its image column LOGO loads as the image's path
        arg.setDataColumns(ResDataDict.getResDataDict(Customer.class.getName()));
        // ID numbers the rows for paging, and the page is ordered by NAME.
        return page(db, arg, "customer", "ID", "ID, NAME, PHONE, GRADE, RECDATE, LOGO", filter, "NAME", params);
    }

    @RealDataSourceName("customerList")
    public boolean saveCustomerList(IOperatorProvider operatorProvider, DataSourceItemSaveArg arg) {
        // Set before saving so the check uses the limits on customer, whatever resource id the
        // item sent.
        arg.setResId("customer");
        return saveDataSourceForEntity(operatorProvider, Customer.class.getName(), arg);
    }

    @RealDataSourceName("orderList")
    public SelectResult queryOrderList(DataSourceItemLoadArg arg) {
        IDB db = DBService.createDB(null);
        Map<String, Object> params = new HashMap<>();
        // The CUSTID filter is always applied. A load without CUSTID binds null, and "CUSTID =
        // null" matches no row.
        params.put(db.buildParameterName("CUSTID"), toMap(arg).get("CUSTID"));
        return page(db, arg, "custorder", "ORDERID", "ORDERID, CODE, CUSTID, AMOUNT, REMARK",
            new StringBuilder("CUSTID = " + db.buildParamHolder("CUSTID")), "ORDERID", params);
    }

    @RealDataSourceName("orderList")
    public boolean saveOrderList(IOperatorProvider operatorProvider, DataSourceItemSaveArg arg) {
        arg.setResId("custorder");
        return saveDataSourceForEntity(operatorProvider, CustOrder.class.getName(), arg);
    }

    /**
     * The rows of the page that pageIndex (from 0) and pageSize ask for, built by buildSql with the
     * database's row-number form as the resource repository (ResDataRepositoryImpl) builds them; the
     * total count when the load asks for it.
     */
    private SelectResult page(IDB db, DataSourceItemLoadArg arg, String table, String key, String fields,
                              StringBuilder filter, String order, Map<String, Object> params) {
        int vendor = db.getDbVendor();
        // MySQL uses its own limit form, and other vendors get the row-number form from ISqlCoder.
        // buildSql fills the positional placeholders.
        StringBuilder rowNum = new StringBuilder(vendor == IDB.VendorType.MySql ? " %3$s %1$s limit %4$s, %8$s "
            : ISqlCoder.instance().getRowNumSqlFormat(vendor, key, table + "." + key, false));
        StringBuilder tableSql = new StringBuilder(table);
        List<Map<String, Object>> rows = db.selectMaps(
            buildSql(arg, new StringBuilder(fields), tableSql, filter, rowNum, null, new StringBuilder(order)).toString(), params);
        // Without a total asked for, the count is only this page's rows: a 20-row page reports 20
        // however many rows match.
        int count = !arg.isRetrieveTotalRowCount() ? rows.size() : Convert.toInt(db.executeScalar(
            buildSql(null, new StringBuilder("count(1)"), tableSql, filter, rowNum, null, null).toString(), params));
        return wrapResult(arg, key, count, rows);
    }
}
