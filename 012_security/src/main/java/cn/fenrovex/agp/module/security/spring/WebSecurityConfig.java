/*
 * Configures Spring Security for the web layer. It exposes the authentication manager as the bean
 * authenticationManager, which SecurityUtils injects, and sets frame headers and open paths. It
 * also lets encoded percent signs through the request firewall and registers
 * MyAuthenticationProvider as the credential checker.
 */
package cn.fenrovex.agp.module.security.spring;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.firewall.StrictHttpFirewall;
import org.springframework.security.web.header.writers.frameoptions.StaticAllowFromStrategy;
import org.springframework.security.web.header.writers.frameoptions.XFrameOptionsHeaderWriter;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {
	/**
	 * Defaults to empty when the property is absent, which selects the same-origin frame policy.
	 */
	@Value("${iframe.allow.from:}")
	private String iframeAllowFrom;

	@Override
	@Bean("authenticationManager")
	public AuthenticationManager authenticationManagerBean() throws Exception {
		return super.authenticationManagerBean();
	}

	protected void configure(HttpSecurity http) throws Exception {
		http.csrf().disable();

		// With a value, Spring's default frame option is turned off and an ALLOW-FROM header
		// naming that URI is written instead; URI.create throws IllegalArgumentException if the
		// value is not a valid URI.
		if (StringUtils.isNotEmpty(iframeAllowFrom)) {
			http.headers().frameOptions().disable()
					.addHeaderWriter(new XFrameOptionsHeaderWriter(new StaticAllowFromStrategy(URI.create(iframeAllowFrom))));

		} else {
			// Without a value, pages may be framed only by pages of the same origin.
			http.headers().frameOptions().sameOrigin();
		}

		http.formLogin().disable();

		// 配置不需要拦截的路径
		http
				.authorizeRequests()
				.antMatchers("/", "index","/index.html").permitAll();
	}

	@Override
	public void configure(WebSecurity web) throws Exception {
		StrictHttpFirewall firewall = new StrictHttpFirewall();
		// Lets URLs containing an encoded percent pass StrictHttpFirewall, which rejects them by
		// default.
		firewall.setAllowUrlEncodedPercent(true);
		web.httpFirewall(firewall);
		super.configure(web);
	}

	@Autowired
	public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
		//自定义用户校验
		AuthenticationProvider myAuthenticationProvider = new MyAuthenticationProvider();
		// The provider is created here and fetches its IAuthenticationProvider itself on first
		// use.
		auth.authenticationProvider(myAuthenticationProvider);
	}
}
