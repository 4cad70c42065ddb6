// Stand-in host: starts the plug-in. Arguments: the port, then seed SQL files. The database is
// created anew, Spring starts with the stand-in's services and the plug-in's beans, and Tomcat
// serves them on 127.0.0.1.
package com.valdador.pwfl.host;

import java.util.Arrays;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class Launcher {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(HostConfig.class, HostWebConfig.class);
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir("target/tomcat");
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context web = tomcat.addContext("", null);
		web.setParentClassLoader(Launcher.class.getClassLoader());
		Tomcat.addServlet(web, "host", new DispatcherServlet(context)).setLoadOnStartup(1);
		web.addServletMappingDecoded("/", "host");
		tomcat.start();
		context.getBean(HostDatabase.class).reset(Arrays.stream(args).skip(1).map(path -> (Resource) new FileSystemResource(path)).toList());
		System.out.println("Host ready: http://127.0.0.1:" + port + "/host/components");
		tomcat.getServer().await();
	}
}
