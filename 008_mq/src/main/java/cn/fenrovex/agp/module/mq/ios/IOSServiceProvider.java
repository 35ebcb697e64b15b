/*
 * Registers an empty Spring service bean named IOSServiceProvider with no members.
 */
package cn.fenrovex.agp.module.mq.ios;

import org.springframework.stereotype.Service;

@Service("IOSServiceProvider")
public class IOSServiceProvider {
	
}
