/*
 * Pairs a segment type string with a flat list of numbers read as x, y pairs. fromJson appends
 * each array element, parsed from its text. firstPoint takes the first two values, so the list
 * needs at least two.
 */
package cn.fenrovex.agp.service.model.vector;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HgPathSegment {
    public String type;
    public List<Double> points = new ArrayList<>();

    HgPathSegment(){

    }

    HgPathSegment(String type, List<Double> pts){
        this.type = type;
        if(pts != null){
            this.points.addAll(pts);
        }
    }

    PointInfo firstPoint(){
        return new PointInfo(points.get(0), points.get(1));
    }

    HgPathSegment fromJson(JSONObject src){
        this.type = src.getString("type");
        src.getJSONArray("points").forEach(a -> {
            points.add(Double.parseDouble(a.toString()));
        });

        return this;
    }
}
