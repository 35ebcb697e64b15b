package cn.app.model;

import cn.fenrovex.agp.service.model.ColumnOwner;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The example app's customer (resource and table "customer").
 */
@ColumnOwner(id = "customer", verifyfields = "NAME")
@Table(name = "customer")
public class Customer {
    /**
     * A string key, compared as text with an order's CUSTID.
     */
    @Id
    private String id;
    private String name;
    private String phone;
    /**
     * The ordinal of CustomerGrade: 0 is Normal and 1 is Vip, the value the upgrade policy writes.
     */
    private Integer grade;
    private Date recdate;
    /**
     * The name of an image in the app's Image folder. The customer list loads it as that image's
     * path.
     */
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    public Date getRecdate() {
        return recdate;
    }

    public void setRecdate(Date recdate) {
        this.recdate = recdate;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
