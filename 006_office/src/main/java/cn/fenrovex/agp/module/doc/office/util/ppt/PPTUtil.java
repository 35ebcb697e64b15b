/*
 * Registers BasePPTUtil's behavior as a Spring service bean.
 */
package cn.fenrovex.agp.module.doc.office.util.ppt;

import org.springframework.stereotype.Service;

@Service
public class PPTUtil extends BasePPTUtil {
}
