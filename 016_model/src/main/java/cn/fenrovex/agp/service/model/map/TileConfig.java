/*
 * Mutable holder of tiling settings: map extent, coordinate-system codes, tile size, dpi, origin,
 * direction and scale text, each reached through a plain getter and setter with no checks or
 * derived values. Every field is boxed or a String, so anything not set reads back as null. The
 * integer codes and the resolution and scales strings are kept exactly as given; nothing here
 * parses or interprets them.
 */
package cn.fenrovex.agp.service.model.map;

public class TileConfig {
/**
 * These are single-precision Floats, so large values lose digits: 12345678.9 is stored as
 * 12345679, and the fractional part is gone.
 */
private Float mapMinx;
private Float mapMaxx;
private Float mapMiny;
private Float mapMaxy;

/**
 * The four coordinate-system codes are stored side by side; nothing here compares them or converts
 * between them.
 */
private Integer coordSystem;
private Integer tileCoordinateSystem;
private Integer inCoordSystem;

private Integer outCoordSystem;
/**
 * Tile size and dpi are not range-checked, so a zero, negative or null value passes through
 * unchanged to whatever reads it.
 */
private Integer tileWidth;
private Integer tileHeight;
private Integer dpi;
private Integer tilesType;
/**
 * Kept as raw text; any list or number format inside it is not parsed here, and the same holds for
 * scales.
 */
private String resolution;
private Float originX;
private Float originY;

/**
 * Stored as Float rather than as a sign or an enum, so any float value, including zero, is
 * accepted.
 */
private Float tileDirectionX;
private Float tileDirectionY;
private String winBaseClientDir;
private String scales;




public Float getMapMinx() {
    return this.mapMinx;
}

public Float getMapMaxx() {
    return this.mapMaxx;
}

public Float getMapMiny() {
    return this.mapMiny;
}

public Float getMapMaxy() {
    return this.mapMaxy;
}

public Integer getCoordSystem() {
    return this.coordSystem;
}

public Integer getTileCoordinateSystem() {
    return this.tileCoordinateSystem;
}

public Integer getInCoordSystem() {
    return this.inCoordSystem;
}

public Integer getOutCoordSystem() {
    return this.outCoordSystem;
}

public Integer getTileWidth() {
    return this.tileWidth;
}

public Integer getTileHeight() {
    return this.tileHeight;
}

public Integer getDpi() {
    return this.dpi;
}

public Integer getTilesType() {
    return this.tilesType;
}

public String getResolution() {
    return this.resolution;
}

public Float getOriginX() {
    return this.originX;
}

public Float getOriginY() {
    return this.originY;
}

public Float getTileDirectionX() {
    return this.tileDirectionX;
}

public Float getTileDirectionY() {
    return this.tileDirectionY;
}

public String getWinBaseClientDir() {
    return this.winBaseClientDir;
}

public String getScales() {
    return this.scales;
}


public void setMapMinx(Float _mapMinx) {
    this.mapMinx = _mapMinx;
}

public void setMapMaxx(Float _mapMaxx) {
    this.mapMaxx = _mapMaxx;
}

public void setMapMiny(Float _mapMiny) {
    this.mapMiny = _mapMiny;
}

public void setMapMaxy(Float _mapMaxy) {
    this.mapMaxy = _mapMaxy;
}

public void setCoordSystem(Integer _coordSystem) {
    this.coordSystem = _coordSystem;
}

public void setTileCoordinateSystem(Integer _tileCoordinateSystem) {
    this.tileCoordinateSystem = _tileCoordinateSystem;
}

public void setInCoordSystem(Integer _inCoordSystem) {
    this.inCoordSystem = _inCoordSystem;
}

public void setOutCoordSystem(Integer _outCoordSystem) {
    this.outCoordSystem = _outCoordSystem;
}

public void setTileWidth(Integer _tileWidth) {
    this.tileWidth = _tileWidth;
}

public void setTileHeight(Integer _tileHeight) {
    this.tileHeight = _tileHeight;
}

public void setDpi(Integer _dpi) {
    this.dpi = _dpi;
}

public void setTilesType(Integer _tilesType) {
    this.tilesType = _tilesType;
}

public void setResolution(String _resolution) {
    this.resolution = _resolution;
}

public void setOriginX(Float _originX) {
    this.originX = _originX;
}

public void setOriginY(Float _originY) {
    this.originY = _originY;
}

public void setTileDirectionX(Float _tileDirectionX) {
    this.tileDirectionX = _tileDirectionX;
}

public void setTileDirectionY(Float _tileDirectionY) {
    this.tileDirectionY = _tileDirectionY;
}

public void setWinBaseClientDir(String _winBaseClientDir) {
    this.winBaseClientDir = _winBaseClientDir;
}

public void setScales(String _scales) {
    this.scales = _scales;
}

}
