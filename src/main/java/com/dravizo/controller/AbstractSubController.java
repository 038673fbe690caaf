package com.dravizo.controller;

import com.dravizo.model.OLLModel;

/**
 * Base of the parts of {@link OLLController} that each look after one area of the app. A sub
 * controller is built with the main controller and the model, and is killed with the controller.
 */
public abstract class AbstractSubController {

	/** The main controller that owns this sub controller */
	protected final OLLController controller;
	
	/** The app model */
	protected final OLLModel model;
	
	/**
	 * Constructor
	 * 
	 * @param _controller the main controller (still being built while sub controllers are created)
	 * @param _model the app model
	 */
	AbstractSubController(OLLController _controller, OLLModel _model) {
		this.controller = _controller;
		this.model = _model;
	}
	
	/**
	 * Releases what this sub controller holds (listeners, threads) when the controller is killed.
	 * 
	 * @param _clearSessionData true when the user is logging out
	 */
	abstract void kill(boolean _clearSessionData);
}
