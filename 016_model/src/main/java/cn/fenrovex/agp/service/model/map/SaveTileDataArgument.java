/*
 * Carries a file name, an Integer level and a content string in package-private fields; the
 * accessors store and return them unchanged, with no checks.
 */
package cn.fenrovex.agp.service.model.map;

//保存瓦片数据参数
public class SaveTileDataArgument {
    String filename;
    Integer level;
    String datacontent;

    public void setFilename(String filename){this.filename=filename;}
    public void setLevel(Integer level){this.level=level;}
    public void setDatacontent(String datacontent){this.datacontent=datacontent;}

    public String getFilename(){return filename; }
    public Integer getLevel(){return level;}
    public String getDatacontent(){return datacontent;}

}
