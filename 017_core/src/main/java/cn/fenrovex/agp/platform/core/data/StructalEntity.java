package cn.fenrovex.agp.platform.core.data;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable base of structured entities. GetData writes the entity's values into a map and
 * SetData reads them back; subclasses override both to choose what they carry.
 */
public class StructalEntity implements Serializable {
    /**
     * Fixed stream version for this base only; subclasses need their own.
     */
    private static final long serialVersionUID = 1L;

    public StructalEntity() {
    }

    /**
     * Puts this entity's field values into info, keyed by column or field name.
     */
    protected void GetData(Map<String, Object> info) {
        BeanHelper.entityToMap(this, info);
    }

    /**
     * Fills this entity's fields from info (keys ignore case).
     */
    protected void SetData(Map<String, Object> info) {
        BeanHelper.mapToEntity(info, this);
    }
}
