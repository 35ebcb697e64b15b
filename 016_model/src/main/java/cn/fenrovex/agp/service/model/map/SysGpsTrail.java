/*
 * Records one trail point: task, trail, map and user ids, longitude and latitude, a
 * coordinate-system code and a timeLine value. All are set and read through one-line accessors
 * with no checks.
 */
package cn.fenrovex.agp.service.model.map;

public class SysGpsTrail {
    private  String taskId;
    private  String trailId;
    private Double longitude;
    private  Double latitude;
    private Integer coordSystem;
    private  String mapId;
    /**
     * timeLine is a primitive long, so an unset value reads 0. The boxed longitude, latitude and
     * coordSystem read null instead and throw NullPointerException if unboxed.
     */
    private  long timeLine;
    private  String userId;

    public void setTaskId(String taskId){this.taskId=taskId;}
    public void setTrailId(String trailId){this.trailId=trailId;}
    public void setLongitude(Double longitude){this.longitude=longitude;}
    public void setLatitude(Double latitude){this.latitude=latitude;}
    public void setCoordSystem(Integer coordSystem){this.coordSystem=coordSystem;}
    public void setMapId(String mapId){this.mapId=mapId;}
    public void setTimeLine(long timeLine){this.timeLine=timeLine;}
    public void setUserId(String userId){this.userId=userId;}

    public String getTaskId(){return taskId;}
    public String getTrailId() {return trailId;}
    public Double getLongitude() {return longitude;}
    public Double getLatitude(){return latitude;}
    public Integer getCoordSystem(){return coordSystem;}
    public String getMapId(){return mapId;}
    public long getTimeLine(){return timeLine;}
    public String getUserId(){return userId;}
}
