package cn.app.model;

import cn.fenrovex.agp.service.model.ColumnOwner;

import java.math.BigDecimal;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The example app's customer order (resource and table "custorder"); the database gives the
 * key, the code template the order code.
 */
@ColumnOwner(id = "custorder", verifyfields = "CODE")
@Table(name = "custorder")
public class CustOrder {
    /**
     * Null on a new order until the database fills it. The order list pages and sorts by ORDERID.
     */
    @Id
    private Integer orderId;
    private String code;
    /**
     * The owning customer's string id, the column CUSTID that the order list and the totals filter
     * on.
     */
    private String custId;
    /**
     * A new order's amount must be above 0 (ORDER_AMOUNT_CHECK). The upgrade policy sums these
     * amounts against 1000.
     */
    private BigDecimal amount;
    private String remark;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
