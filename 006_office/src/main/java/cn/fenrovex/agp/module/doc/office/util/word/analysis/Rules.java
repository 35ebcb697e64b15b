/*
 * Named subtype of AttachDissectRules that adds no members of its own.
 */
package cn.fenrovex.agp.module.doc.office.util.word.analysis;

import cn.fenrovex.agp.service.model.doc.AttachDissectRules;

public class Rules extends AttachDissectRules {

}
