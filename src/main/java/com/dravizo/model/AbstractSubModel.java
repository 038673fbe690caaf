package com.dravizo.model;

import com.dravizo.controller.service.OLLService;

/**
 * Base of the sub models of the {@link OLLModel}: each one holds the service and the model it belongs to.
 */
public abstract class AbstractSubModel {

	final OLLService ollService;

	final OLLModel model;

	AbstractSubModel(OLLService ollService, OLLModel model) {
		this.ollService = ollService;
		this.model = model;
	}
}
