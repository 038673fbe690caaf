/*
 * Lists background analytics events; its single value marks successful user registration.
 */
package com.dravizo.controller.service.analytics;

public enum OLLABackgroundEvent
{
	USER_REGISTRATION_SUCCESSFUL
}
