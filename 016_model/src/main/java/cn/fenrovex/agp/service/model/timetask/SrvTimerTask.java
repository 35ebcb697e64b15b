package cn.fenrovex.agp.service.model.timetask;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

/**
 * A timed task of the model (configmodel_tt.xml, "TT_SrvTimerTask").
 */
public class SrvTimerTask extends StructalEntity {
    /**
     * A fixed serial version keeps serialised tasks readable across builds.
     */
    private static final long serialVersionUID = 1L;
}
