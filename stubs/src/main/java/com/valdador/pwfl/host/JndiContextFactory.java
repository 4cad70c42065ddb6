// Stand-in host: JNDI, named in jndi.properties; every java:comp/env/ name is the host's data
// source.
package com.valdador.pwfl.host;

import com.valdador.pwfl.util.ServiceFactory;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

public class JndiContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		// Unlike real JNDI, every java:comp/env/ name yields one DataSource; other methods than
		// lookup and close throw.
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "lookup":
				if (String.valueOf(args[0]).startsWith("java:comp/env/")) {
					return ServiceFactory.getBean(DataSource.class);
				}
				throw new NameNotFoundException(String.valueOf(args[0]));
			case "close":
				return null;
			default:
				throw new OperationNotSupportedException(method.getName());
			}
		});
	}
}
