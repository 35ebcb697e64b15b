/*
 * Lists the coordinate systems, each with an integer code, and maps a code back to its constant.
 */
package cn.fenrovex.agp.service.model.map;

//1000到2000表示经纬度类型，2001到3000表示墨卡托类型
public enum CoordinateSystemType {
    WGS84(1001),
    GCJ02(1002),
    BD09(1003),
    WGS84_Mercator(2001),
    GCJ02_Mercator(2002),
    BD09_Mercator(2003);
    private int val;
    CoordinateSystemType(int val){
        this.val = val;
    }
    public int getValue(){
        return val;
    }
    /**
     * Overloads the built-in valueOf(String). An unknown code such as 1004 returns WGS84, and a
     * null id throws NullPointerException when unboxed for the == test.
     */
    public static CoordinateSystemType valueOf(Integer id){
        for (CoordinateSystemType c: CoordinateSystemType.values()) {
            if(c.val == id) return c;
        }
        return WGS84;
    }
}
