/*
 * Keeps at most one Service instance per class, keyed weakly, so a service that nothing else
 * references can drop out of the map, and looks services up by class name through ContainerUtils.
 */
package com.obmemex.gzmobile.app;

import android.app.Service;
import android.util.Log;

import com.obmemex.gzmobile.utils.ContainerUtils;

import java.util.List;
import java.util.WeakHashMap;

public class AppServiceAccessAide {

	private final static String TAG = AppServiceAccessAide.class.getSimpleName();

	private WeakHashMap<Service,String> mServices = new WeakHashMap<Service,String>(3);

	public void addService(Service service) {
		String className = service.getClass().getName();
		// A second instance of a class already held is logged and ignored, so the first one
		// registered stays.
		if (mServices.containsValue(className)) {
			Log.w(TAG, "Already added " + className);
			return;
		}
		mServices.put(service, className);
	}

	public void removeService(Service service) {
		mServices.remove(service);
	}

	public Service getService(Class<? extends Service> clazz) {
		return ContainerUtils.getKeyByValue(mServices, clazz.getName());
	}
	public List<Service> getAllService() {
		return ContainerUtils.getMapKeyList(mServices);
	}

}
