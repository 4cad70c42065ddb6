// Stand-in host: the web layer that the launcher adds: Spring MVC for the plug-in's controllers and
// the host's, the plug-in's scripts under /scripts/ and the form page.
package com.valdador.pwfl.host;

import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@EnableWebMvc
public class HostWebConfig implements WebMvcConfigurer {

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/scripts/**").addResourceLocations("classpath:/scripts/");
		registry.addResourceHandler("/host/*.html").addResourceLocations("classpath:/host/");
	}
}
