/*
 * Builds default batch-create configurations for cable resources. Seven BatchCreateRes holders are
 * created at load, each pairing a resource id with a node type: line holders for pipe and trough
 * segments, and node holders for the point resources. addDefaultPipeResConfig then drives each
 * holder's fluent builder, starting a config with withWith and filling its field names one call
 * after another.
 */
package cn.fenrovex.agp.service.model.batch;

import java.util.ArrayList;

/**
 * 默认的配置。
 */
class BatchCreateDefault {

    /**
     * Created when the class loads; no constructor here calls addDefaultPipeResConfig, so this
     * instance's holders have empty configs lists until that method runs.
     */
    public static BatchCreateDefault Instance = new BatchCreateDefault();

    final ArrayList<BatchCreateRes> items = new ArrayList<BatchCreateRes>();

    /**
     * Segments are registered as BatchCreateSupLine and point resources as BatchCreateSupNode.
     */
    final BatchCreateRes pipeSeg = new BatchCreateRes(BatchCreateResDefine.PIPESEG, BatchCreateNodeType.BatchCreateSupLine);
    final BatchCreateRes hLineSeg = new BatchCreateRes(BatchCreateResDefine.HLINESEG, BatchCreateNodeType.BatchCreateSupLine);
    final BatchCreateRes cableHole = new BatchCreateRes(BatchCreateResDefine.CABLEHOLE, BatchCreateNodeType.BatchCreateSupNode);
    final BatchCreateRes cablePole = new BatchCreateRes(BatchCreateResDefine.CABLEPOLE, BatchCreateNodeType.BatchCreateSupNode);
    final BatchCreateRes cableRoom = new BatchCreateRes(BatchCreateResDefine.CABLEROOM, BatchCreateNodeType.BatchCreateSupNode);
    final BatchCreateRes cableNail = new BatchCreateRes(BatchCreateResDefine.CABLENAIL, BatchCreateNodeType.BatchCreateSupNode);
    final BatchCreateRes station = new BatchCreateRes(BatchCreateResDefine.STATION, BatchCreateNodeType.BatchCreateSupNode);


    BatchCreateResConfig cur;

    /**
     * Each call appends a fresh config, with its own random ResConfigID, to five holders, so
     * calling it twice leaves two configs per holder.
     */
    void addDefaultPipeResConfig() {
    	
    	// withWith must come first in every chain because each later call writes into the config
    	// it just created; here the STTYPE and STID columns fill the start fields, ENDTYPE and
    	// ENDID the end fields, and PIPEMODEL and HOLENUM fill ModelField and SubCountField.
    	pipeSeg.withWith(BatchCreateResDefine.PIPESEG).idNameCode("PSEGID", "PCODE", "PNAME").status("PIPESEGTYPE", "FACSTATUS").stEnd("STTYPE", "STID", "ENDTYPE", "ENDID").model("PIPEMODEL", "HOLENUM").userLen("USERLENGTH", "MAPLENGTH").ownerAreaSn("PIPEID", "AREASN").record("RECUSERID", "RECDATE");
    	hLineSeg.withWith(BatchCreateResDefine.HLINESEG).idNameCode("HLSEGID", "HLINESEGCODE", "HLINESEGNAME").status("HLINETYPE", "FACSTATUS").stEnd("STTYPE", "STID", "ENDTYPE", "ENDID").userLen("USERLENGTH", "MAPLENGTH").ownerAreaSn("PIPEID", "AREASN").record("RECUSERID", "RECDATE");
    	// Point resources use lngLat in place of stEnd, so LONGITUDES and LATITUDES fill LngField
    	// and LatField, and the start and end fields stay null.
    	cableHole.withWith(BatchCreateResDefine.CABLEHOLE).idNameCode("HOLEID", "HOLECODE", "HOLENAME").status("HOLETYPE", "FACSTATUS").lngLat("LONGITUDES", "LATITUDES").record("RECUSERID", "RECDATE").ownerAreaSn("PIPEID", "AREASN");
    	cableRoom.withWith(BatchCreateResDefine.CABLEROOM).idNameCode("CABLEROOMID", "CABLEROOMCODE", "CABLEROOMNAME").status("CABLEROOMTYPE", "FACSTATUS").lngLat("LONGITUDES", "LATITUDES").record("RECUSERID", "RECDATE").ownerAreaSn("PIPEID", "AREASN");
    	cableNail.withWith(BatchCreateResDefine.CABLENAIL).idNameCode("NAILID", "NAILCODE", "NAILNAME").status("NAILTYPE", "FACSTATUS").lngLat("LONGITUDES", "LATITUDES").record("RECUSERID", "RECDATE").ownerAreaSn("PIPEID", "AREASN");

    }


}
