/*
 * Spring service bean that getVisioUtil finds; it adds nothing to BaseVisioUtil.
 */
package cn.fenrovex.agp.module.doc.office.util.visio;

import org.springframework.stereotype.Service;

@Service
public class VisioUtil extends BaseVisioUtil {

}
