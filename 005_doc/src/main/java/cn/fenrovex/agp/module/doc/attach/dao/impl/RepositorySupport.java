package cn.fenrovex.agp.module.doc.attach.dao.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.service.core.util.DbHelper;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared plumbing of the attachment repositories: statements run on the default database with
 * ":name" parameters (schema in schema-doc.sql).
 */
abstract class RepositorySupport {

    protected IDB db() {
        return IDBFactory.createDataBase();
    }

    protected static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads arguments as key/value pairs, and every key must be a String. With an odd count
        // the last key is dropped: ("A", 1, "B") gives {A=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    protected <T> List<T> select(String sql, Map<String, Object> params, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        for (Map<String, Object> row : db().selectMaps(sql, params)) {
            // drivers may give java.time values for date columns; the beans hold java.util.Date
            row.replaceAll((k, v) -> v instanceof LocalDateTime ? Timestamp.valueOf((LocalDateTime) v) : v);
            list.add(DbHelper.mapToEntity(row, clazz));
        }
        return list;
    }

    /**
     * ":ID0, :ID1, ..." for the ids, with their values put into params.
     */
    protected static String inList(String[] ids, Map<String, Object> params) {
        // For {"x","y"} this returns ":ID0, :ID1" and puts ID0=x and ID1=y into params,
        // overwriting any keys with those names already there. An empty array returns "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(":ID").append(i);
            params.put("ID" + i, ids[i]);
        }
        return sb.toString();
    }
}
