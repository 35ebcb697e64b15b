/*
 * Describes one mark in a template: its id, its DocItemType, and the bookmark name used when
 * rendering.
 */
package cn.fenrovex.agp.module.doc.office.render;

import cn.fenrovex.agp.service.model.file.DocItemType;

public interface IMarkInfo {

    /**
     * 获得标记ID
     */
    String getId();

    /**
     * 获得标记类型
     */
    DocItemType getItemType();

    /**
     * 获得渲染使用的透明书签名称
     */
    String getSrc();
}
