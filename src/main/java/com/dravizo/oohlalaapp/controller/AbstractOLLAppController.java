package com.dravizo.oohlalaapp.controller;

/**
 * Base of the app's main controller. The controller of an app build extends it; the shared
 * behaviour lives in that subclass.
 */
public abstract class AbstractOLLAppController {
}
