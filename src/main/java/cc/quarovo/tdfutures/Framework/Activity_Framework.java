/*
 * Specializes the shared activity framework so its subclasses get their controller from appHost's
 * actListController field.
 */
package cc.quarovo.tdfutures.Framework;

import cc.quarovo.tdfutures.Tools.ActivityController;

public abstract class Activity_Framework extends
									   Abstract_Activity_Framework<ActivityController> {
	
	protected ActivityController GetActivityController() {
		return appHost.actListController;
	}
	
}
