/*
 * Final subclass of IDB.VendorType whose private constructor blocks outside instantiation.
 */
package cn.fenrovex.agp.platform.express;

import cn.fenrovex.agp.platform.core.db.IDB;

/**
 * 存放常用的数据库厂商的
 * */
public final class VendorType extends IDB.VendorType {

    private VendorType() {
    }
}
