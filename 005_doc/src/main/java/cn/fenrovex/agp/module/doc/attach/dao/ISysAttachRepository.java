/*
 * Declares storage for attachments keyed by point id: the SysAttach record itself, the id found
 * for a file name, and its chunks, which are read all at once or one at a time by order number and
 * deleted together.
 */
package cn.fenrovex.agp.module.doc.attach.dao;

import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysAttachChunk;

import java.util.List;

public interface ISysAttachRepository {
      public String getIDByFileName(String fileName);
      public SysAttach getAttachInfoById(String pointId);
      public void insertAttachInfo(SysAttach attach);
      public void updateAttachInfo(SysAttach attach);
      public void deleteAttach(String pointId);
      public List<Object> getAttachChunkData(String pointId);
      public Object  getAttachChunkDataByOrder(String pointId, int order);
      public void insertAttachChunk(SysAttachChunk attachChunk);
      public void deleteAttachChunk(String pointId);

}
