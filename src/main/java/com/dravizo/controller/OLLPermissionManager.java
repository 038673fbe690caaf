package com.dravizo.controller;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.dravizo.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the actions that need an Android runtime permission, asking the user for it when it is not
 * granted yet. The permissions are numbered: 1 location, 2 storage, 3 phone, 4 calendar, 5 camera;
 * the number is also the request code of the permission request.
 */
public class OLLPermissionManager {

	private final MainActivity activity;
	
	/** Actions waiting for the answer to a permission request: (on granted, on refused), by permission */
	private final SparseArray<List<Runnable[]>> pendingActions = new SparseArray<>();
	
	/** The permissions already asked for while this manager lives */
	private final Set<Integer> requestedPermissions = new HashSet<>();
	
	/**
	 * @param _activity the activity that asks for the permissions and receives the answers
	 */
	public OLLPermissionManager(MainActivity _activity) {
		this.activity = _activity;
	}
	
	/**
	 * @param _permission the permission number
	 * @return the Android permissions a permission number stands for
	 */
	private static String[] getAndroidPermissions(int _permission) {
		switch (_permission) {
			case 1:
				return new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
			case 2:
				return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
			case 3:
				return new String[] { Manifest.permission.CALL_PHONE };
			case 4:
				return new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
			case 5:
				return new String[] { Manifest.permission.CAMERA };
			default:
				throw new IllegalArgumentException("Unknown permission " + _permission);
		}
	}
	
	/**
	 * @param _permission the permission number
	 * @return whether all the Android permissions of the number are granted
	 */
	public boolean hasPermission(int _permission) {
		for (String permission : getAndroidPermissions(_permission)) {
			if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Asks the user for a permission, unless it is granted already
	 * 
	 * @param _permission the permission number
	 */
	public void requestPermission(int _permission) {
		if (!this.hasPermission(_permission)) {
			this.requestedPermissions.add(_permission);
			ActivityCompat.requestPermissions(this.activity, getAndroidPermissions(_permission), _permission);
		}
	}
	
	/**
	 * Runs an action that needs a permission: at once when it is granted, else once the user grants it
	 * 
	 * @param _permission the permission number
	 * @param _isUserAction true when the user asked for the action: the user is then asked for the
	 *        permission every time; otherwise only the first time
	 * @param _onGranted run when the permission is granted
	 */
	public void runActionWithPermission(int _permission, boolean _isUserAction, Runnable _onGranted) {
		this.runActionWithPermission(_permission, _isUserAction, _onGranted, null);
	}
	
	/**
	 * Runs an action that needs a permission: at once when it is granted, else once the user grants it
	 * 
	 * @param _permission the permission number
	 * @param _isUserAction true when the user asked for the action: the user is then asked for the
	 *        permission every time; otherwise only the first time
	 * @param _onGranted run when the permission is granted
	 * @param _onRefused run when the permission is refused, may be null
	 */
	public void runActionWithPermission(int _permission, boolean _isUserAction, Runnable _onGranted, Runnable _onRefused) {
		if (this.hasPermission(_permission)) {
			_onGranted.run();
			return;
		}
		
		if (!_isUserAction && this.requestedPermissions.contains(_permission)) {
			// the user was asked already: don't ask again for an action the user didn't start
			if (_onRefused != null) {
				_onRefused.run();
			}
			return;
		}
		
		synchronized (this.pendingActions) {
			List<Runnable[]> actions = this.pendingActions.get(_permission);
			if (actions == null) {
				actions = new ArrayList<>();
				this.pendingActions.put(_permission, actions);
			}
			actions.add(new Runnable[] { _onGranted, _onRefused });
		}
		this.requestedPermissions.add(_permission);
		ActivityCompat.requestPermissions(this.activity, getAndroidPermissions(_permission), _permission);
	}
	
	/**
	 * Runs the actions that waited for the answer to a permission request
	 * 
	 * @param _requestCode the permission number
	 * @param _permissions the Android permissions asked for
	 * @param _grantResults the answers, one per Android permission
	 */
	public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults) {
		List<Runnable[]> actions;
		synchronized (this.pendingActions) {
			actions = this.pendingActions.get(_requestCode);
			this.pendingActions.remove(_requestCode);
		}
		if (actions == null) {
			return;
		}
		
		// granted only if every permission of the request was granted
		boolean granted = _grantResults.length > 0;
		for (int result : _grantResults) {
			granted = granted && result == PackageManager.PERMISSION_GRANTED;
		}
		
		for (Runnable[] action : actions) {
			Runnable toRun = granted ? action[0] : action[1];
			if (toRun != null) {
				toRun.run();
			}
		}
	}
}
