package com.dravizo.utils;

/**
 * Synchronized
 * Represent a parent resource, that can be set:
 * -> switched to killed state (releasing the previous value)
 * -> when set to a new value while in killed state, the new resource will be immediately destroyed
 *
 * @param <T> the type of the resource
 */
public final class KillableResource<T extends Killable> {
	
	/**
	 * Once true, this flag never resets; every later initResource kills the incoming resource.
	 */
	private boolean killed;
	private T resource;
	
	public KillableResource(){
		
		this.killed = false;
		this.resource = null;
	}
	
	
	/**
	 * Returns the resource.
	 * May return null or a non null resource.
	 * 
	 */
	public final synchronized T getResource(){
		return this.resource;
	}
	
	
	/**
	 * @param _resource the new resource to set
	 */
	public final synchronized void initResource(T _resource){
		
		// In killed state the incoming resource is killed but still stored below, so getResource
		// can return an already killed instance.
		if(this.killed){
			if(_resource != null){
				_resource.kill();
			}
		}
		else{
			// A live value is killed before being replaced, even when the same instance is passed
			// again.
			if(this.resource != null){
				this.resource.kill();
			}
		}
		
		this.resource = _resource;
	}
	
	
	/**
	 * Sets the state of the parent resource, to killed.
	 * The previously held resource is destroyed.
	 */
	public final synchronized void kill(){
		
		this.killed = true;
		
		if(this.resource != null){
			this.resource.kill();
			this.resource = null;
		}
	}	

}
