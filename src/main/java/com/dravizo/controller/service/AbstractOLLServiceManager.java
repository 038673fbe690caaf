/*
 * Base for service managers that hold their OLLService; each lifecycle hook does nothing by
 * default.
 */
package com.dravizo.controller.service;

public abstract class AbstractOLLServiceManager{

	final OLLService service;


	AbstractOLLServiceManager(final OLLService service){
		this.service = service;
	}


	void onUserLogout(){}

	void onPostModelCreate(){}

	void onCreate(){}
}
