/*
 * Holds an ordered list of path segments. fromJson reads the array under its argument's "json"
 * key, appends one HgPathSegment per element to the existing list, and returns this for chaining.
 */
package cn.fenrovex.agp.service.model.vector;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HgPath {
    public List<HgPathSegment> segments = new ArrayList<>();

    HgPath(){

    }

    HgPath(List<HgPathSegment> segs){
        if(segs != null){
            this.segments.addAll(segs);
        }
    }

    HgPath fromJson(JSONObject src){
        src.getJSONArray("json").forEach(a -> {
            HgPathSegment ps = new HgPathSegment().fromJson((JSONObject) a);
            segments.add(ps);
        });

        return this;
    }
}
