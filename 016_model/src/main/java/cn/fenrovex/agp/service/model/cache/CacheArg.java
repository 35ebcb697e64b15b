package cn.fenrovex.agp.service.model.cache;

import java.io.Serializable;

/**
 * Carries the arguments of one cache call: the entry is found by key within a region, with an
 * optional time-out, a target class for reading back, and a value for writing. It is Serializable,
 * so every field it holds must be serializable too, the class handle and the value included.
 */
public class CacheArg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;//缓存key
    private String region;//区域(类型)
    /**
     * Boxed so that null can mean no time-out was given; the unit is left to whoever reads this
     * argument.
     */
    private Integer timeOut;
    /**
     * Type to turn the cached value back into on read; null when the caller wants the raw value.
     */
    private Class<?> clazz;
    /**
     * 值
     */
    private Object value;

    /**
     * @param key
     * @param region
     */
    public CacheArg(String key, String region) {
        this.key = key;
        this.region = region;
    }

    /**
     * @param key
     * @param region
     * @param clazz
     */
    public CacheArg(String key, String region, Class<?> clazz) {
        this.key = key;
        this.region = region;
        this.clazz = clazz;
    }

    /**
     * @param key
     * @param region
     * @param clazz
     * @param timeOut
     */
    public CacheArg(String key, String region, Class<?> clazz, Integer timeOut) {
        this.key = key;
        this.region = region;
        this.timeOut = timeOut;
        this.clazz = clazz;
    }

    /**
     * @param key
     * @param region
     * @param timeOut
     * @param value
     */
    public CacheArg(String key, String region, Integer timeOut, Object value) {
        this.key = key;
        this.region = region;
        this.timeOut = timeOut;
        this.value = value;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the region
     */
    public String getRegion() {
        return region;
    }

    /**
     * @return the timeOut
     */
    public Integer getTimeOut() {
        return timeOut;
    }

    /**
     * @return the clazz
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param region the region to set
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * @param timeOut the timeOut to set
     */
    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * @param clazz the clazz to set
     */
    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * @param value the value to set
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
