/* Stand-in for the host framework: the services registered by uri. */
package com.suntek.gwf.service;

import com.suntek.gwf.runtime.AbstractService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRepository {
	private static final ServiceRepository instance = new ServiceRepository();
	private final Map<String, AbstractService> services = new ConcurrentHashMap<>();

	public static ServiceRepository getInstance() {
		return instance;
	}

	public void register(String uri, AbstractService service) {
		services.put(uri, service);
	}

	public AbstractService get(String uri) {
		return services.get(uri);
	}
}
