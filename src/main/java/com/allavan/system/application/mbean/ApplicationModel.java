package com.allavan.system.application.mbean;

import com.allavan.ext.system.config.Module;
import com.allavan.ext.system.config.OptionsConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The entity class of application.
 */
@SuppressWarnings("deprecation")
public class ApplicationModel implements Serializable, Comparable<ApplicationModel>, Cloneable {
	private static final long serialVersionUID = 1851873472490672109L;

	/** eos-default application name. */
	public static final String EOS_DEFAULT_APPNAME = "eos-default";

	/** Application not deploy. */
	public static final int DEPLOY_STATUS_NO_DEPLOY = 0;
	/** Application is deployed. */
	public static final int DEPLOY_STATUS_DEPLOYED = 1;
	/** Application is deployed partly. */
	public static final int DEPLOY_STATUS_DEPLOYED_PARTLY = 2;
	/** Application is undeployed partly. */
	public static final int DEPLOY_STATUS_UNDEPLOYED_PARTLY = 3;
	/** Application is not sync. */
	public static final int DEPLOY_STATUS_NOT_SYNC = 4;
	/** Application deploy error.  */
	public static final int DEPLOY_STATUS_DEPLOY_ERROR = -1;
	/** Application undeploy error. */
	public static final int DEPLOY_STATUS_UNDEPLOY_ERROR = -2;
	/** Application delete error. */
	public static final int DEPLOY_STATUS_DELETE_ERROR = -3;
	/** Application synchronous error. */
	public static final int DEPLOY_STATUS_SYNC_ERROR = -4;

	/** Application action deploy. */
	public static final int ACTION_DEPLOY = 1;
	/** Application action undeploy. */
	public static final int ACTION_UNDEPLOY = 2;
	/** Application action delete. */
	public static final int ACTION_DELETE = 3;
	/** Application action start. */
	public static final int ACTION_START = 4;
	/** Application action stop. */
	public static final int ACTION_STOP = 5;
	/** Application action restart. */
	public static final int ACTION_RESTART = 6;
	/** Application action Synchronous. */
	public static final int ACTION_SYNC = 7;

	/**
	 * The constructor trims the name and uses it for both fields. setName fills webCtxPath only
	 * while it is null, so renaming later keeps the first path. No setter exists for webCtxPath.
	 */
	private String name;
	private String webCtxPath;
	/** Application create time. */
	private long createTime;
	/** Application config time. */
	private long configTime;
	/** Application deploy status. */
	private int deployStatus = DEPLOY_STATUS_NO_DEPLOY;
	/** Application started status. */
	private boolean started = false;
	/** Application startup time. */
	private Date startupTime;
	/** Application stop time. */
	private Date stopTime;
	/** Is system application or not. */
	private boolean system = false;

	/**
	 * Both lists start empty and non-null. shallowClone leaves them empty on the copy; clone
	 * refills them.
	 */
	private List<ContributionModel> contributions = new ArrayList<ContributionModel>();
	private List<Module> modules = new ArrayList<Module>();

	/**
	 * Constructor of <code>ApplicationModel</code>.
	 */
	public ApplicationModel() {

	}

	/**
	 * Constructor of <code>ApplicationModel</code>.
	 * 
	 * @param appName
	 *            the name of the application
	 */
	public ApplicationModel(String appName) {
		// appName must not be null, because trim throws NullPointerException. For example, " crm "
		// gives "crm" for both name and webCtxPath.
		this.name = appName.trim();
		this.webCtxPath = appName.trim();
		this.createTime = System.currentTimeMillis();
	}

	/**
	 * Get application started status.
	 * 
	 * @return true if application started
	 */
	public boolean isStarted() {
		return started;
	}

	/**
	 * Set the application started status.
	 * 
	 * @param started
	 *            the started status
	 */
	public void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Get the application create time.
	 * 
	 * @return the application create time
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Set the application create time.
	 * 
	 * @param deployedDate
	 *            the create time
	 */
	public void setCreateTime(long deployedDate) {
		this.createTime = deployedDate;
	}

	/**
	 * Get the name of application.
	 * 
	 * @return the name of application
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of application.
	 * @param name the application name
	 */
	public void setName(String name) {
		// A null name throws NullPointerException. The web context path is only taken from the
		// name when none is set yet.
		this.name = name.trim();
		if (this.webCtxPath == null) {
			this.webCtxPath = this.name;
		}
	}

	/**
	 * Get the startup time.
	 * 
	 * @return the startup time
	 */
	public Date getStartupTime() {
		return startupTime;
	}

	/**
	 * Set the startup time.
	 * 
	 * @param startupTime
	 *            the startup time
	 */
	public void setStartupTime(Date startupTime) {
		this.startupTime = startupTime;
	}

	/**
	 * Get the web context path of the application.
	 * 
	 * @return the web context path of the application
	 */
	public String getWebCtxPath() {
		return webCtxPath;
	}

	/**
	 * Get the stop time.
	 * 
	 * @return the stop time
	 */
	public Date getStopTime() {
		return stopTime;
	}

	/**
	 * Set the stop time.
	 * 
	 * @param stopTime
	 *            the stop time
	 */
	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}

	/**
	 * Ordering ignores case, so "Crm" and "crm" compare as 0 while equals still uses identity.
	 * Both names must be non-null.
	 */
	public int compareTo(ApplicationModel o) {
		return getName().compareToIgnoreCase(o.getName());
	}

	/**
	 * Get the config time.
	 * 
	 * @return the config time
	 */
	public long getConfigTime() {
		return configTime;
	}

	/**
	 * Set the config time.
	 * 
	 * @param configDate
	 *            the config time
	 */
	public void setConfigTime(long configDate) {
		this.configTime = configDate;
	}

	/**
	 * Get the deploy status of the application.
	 * 
	 * @return the deploy status of the application
	 */
	public int getDeployStatus() {
		return deployStatus;
	}

	/**
	 * Set the deploy status of the application.
	 * 
	 * @param deployStatus
	 *            the deploy status
	 */
	public void setDeployStatus(int deployStatus) {
		this.deployStatus = deployStatus;
	}

	/**
	 * Get the contributions of the application.
	 * 
	 * @return the contribution of the application
	 */
	public List<ContributionModel> getContributions() {
		// Otherwise the live list is returned, so changes made by callers change this model. The
		// empty list returned for a null field is not stored, so adds to it are lost.
		if (this.contributions == null) {
			return new ArrayList<ContributionModel>(0);
		}
		return contributions;
	}

	/**
	 * Return whether contributions contains a contribution have same name by
	 * ignoring case of contributionName
	 * 
	 * @param name
	 *            contribution name
	 * @return whether contributions contains a contribution have same name by
	 *         ignoring case of contributionName
	 */
	public boolean hasContributionIgnorCase(String name) {
		if (this.contributions == null || this.contributions.size() == 0) {
			return false;
		}
		for (ContributionModel con : this.contributions) {
			// Both names are lower-cased with the default locale. A null name throws
			// NullPointerException once the list is non-empty.
			if (con.getName().toLowerCase().equals(name.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether application has WF contribution that contains eos workflow.
	 * 
	 * @return application has WF contribution
	 */
	public boolean hasWFContribution() {
		if (this.contributions == null || this.contributions.size() == 0) {
			return false;
		}
		for (ContributionModel con : this.contributions) {
			if (con.isWFContribution()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the contribution of the application.
	 * 
	 * @param contributions
	 *            the contribution array
	 */
	public void setContributions(List<ContributionModel> contributions) {
		// This merges rather than replaces: entries missing from the argument stay. A null list
		// throws NullPointerException.
		for (ContributionModel con : contributions) {
			this.addContribution(con);
		}
	}

	/**
	 * Add the contribution array to the application.
	 * 
	 * @param contributions
	 *            the contribution array
	 */
	public void addContributions(List<ContributionDeployModel> contributions) {
		if (contributions == null) {
			return;
		}
		// Each element goes through addContribution, so it is merged by name and system flag.
		for (Iterator iterator = contributions.iterator(); iterator.hasNext();) {
			ContributionDeployModel con = (ContributionDeployModel) iterator.next();
			this.addContribution(con);
		}
	}

	/**
	 * Add a contribution to application contributions.
	 * 
	 * @param contribution
	 *            the contribution
	 */
	public void addContribution(ContributionModel contribution) {
		if (contribution == null) {
			return;
		}
		// The match key is the exact name plus the system flag, so a system and a user
		// contribution with the same name are kept as two entries. On a match the stored object is
		// updated in place and the argument itself is not kept, so its class and extra fields are
		// dropped.
		for (ContributionModel con : this.contributions) {
			if (con.isSystem() == contribution.isSystem() && contribution.getName().equals(con.getName())) {
				con.setConfigTime(contribution.getConfigTime());
				con.setCurrentVersion(contribution.getCurrentVersion());
				con.setDependences(contribution.getDependences());
				con.setDeployTime(contribution.getDeployTime());
				con.setExportTime(contribution.getExportTime());

				con.setDisplayName(contribution.getDisplayName());
				con.setPatch(contribution.isPatch());
				con.setSystem(contribution.isSystem());
				con.setWebCtxPath(contribution.getWebCtxPath());
				con.setModuleName(contribution.getModuleName());
				return;
			}
		}
		this.contributions.add(contribution);
	}

	/**
	 * Delete a contribution to application contributions
	 * 
	 * @param contribution
	 *            the contribution
	 */
	public void removeContribution(ContributionModel contribution) {
		// ContributionModel defines no equals, so only the same instance is removed.
		this.contributions.remove(contribution);
	}

	/**
	 * Delete a contribution to application contributions.
	 * 
	 * @param contributionName
	 *            the contribution name
	 */
	public void removeContribution(String contributionName) {
		if (this.contributions == null && this.contributions.size() == 0) {
			return;
		}
		// Only the first entry with this exact name is removed, whatever its system flag. The
		// break right after the remove keeps the for-each iterator from throwing
		// ConcurrentModificationException.
		for (ContributionModel con : this.contributions) {
			if (contributionName.equals(con.getName())) {
				this.contributions.remove(con);
				break;
			}
		}
	}

	/**
	 * Delete contributions of the application.
	 * 
	 * @param contributionNames
	 *            the contribution name array
	 */
	public void removeContributions(String[] contributionNames) {
		if (contributionNames == null) {
			return;
		}
		for (String name : contributionNames) {
			// The break after the remove is needed, because continuing the for-each after a list
			// change throws ConcurrentModificationException. A null element in the array throws
			// NullPointerException.
			for (ContributionModel con : this.contributions) {
				if (name.equals(con.getName())) {
					this.contributions.remove(con);
					break;
				}
			}
		}
	}

	/**
	 * Get the contribution according to the specified name.
	 * 
	 * @param contributionName
	 *            the name of the contribution
	 * @return the contribution
	 */
	public ContributionModel getContribution(String contributionName) {
		// Returns the first exact-name match, or null if there is none.
		for (ContributionModel con : this.contributions) {
			if (contributionName.equals(con.getName())) {
				return con;
			}
		}
		return null;
	}

	/**
	 * Find module by uniqueName from all deployed Modules.
	 * 
	 * @param moduleUniqueName
	 *            the uniqueName of the module
	 * @return the Module
	 * @see com.allavan.ext.system.config.Module
	 */
	public Module findModule(String moduleUniqueName) {
		// Each call rebuilds the module list through getModules, including OptionsConfig lookups.
		for (Module md : this.getModules()) {
			if (md.getUniqueName().equals(moduleUniqueName)) {
				return md;
			}
		}
		return null;
	}

	/**
	 * Maps the deploy status to the allowed action codes. The started flag only matters when the
	 * status is DEPLOYED. NOT_SYNC, SYNC_ERROR and unknown codes fall to null, and ACTION_SYNC
	 * appears in no list.
	 */
	private int[] getAvailableActions() {
		switch (deployStatus) {
		case DEPLOY_STATUS_DEPLOYED:
			if (this.started) { // start
				return new int[] { ApplicationModel.ACTION_STOP, ApplicationModel.ACTION_RESTART, ApplicationModel.ACTION_DELETE };
			} else {
				return new int[] { ApplicationModel.ACTION_UNDEPLOY, ApplicationModel.ACTION_DELETE, ApplicationModel.ACTION_START };
			}
		case DEPLOY_STATUS_DEPLOYED_PARTLY:
			return new int[] { ApplicationModel.ACTION_DEPLOY, ApplicationModel.ACTION_UNDEPLOY,
					ApplicationModel.ACTION_DELETE, ApplicationModel.ACTION_START, ApplicationModel.ACTION_STOP };
		case DEPLOY_STATUS_NO_DEPLOY:
			return new int[] { ApplicationModel.ACTION_DEPLOY, ApplicationModel.ACTION_DELETE };
		case DEPLOY_STATUS_UNDEPLOYED_PARTLY:
			return new int[] { ApplicationModel.ACTION_UNDEPLOY, ApplicationModel.ACTION_DELETE };
		case DEPLOY_STATUS_DEPLOY_ERROR:
			return new int[] { ApplicationModel.ACTION_DEPLOY, ApplicationModel.ACTION_UNDEPLOY, ApplicationModel.ACTION_DELETE };
		case DEPLOY_STATUS_UNDEPLOY_ERROR:
			return new int[] { ApplicationModel.ACTION_UNDEPLOY, ApplicationModel.ACTION_DELETE };
		case DEPLOY_STATUS_DELETE_ERROR:
			return new int[] { ApplicationModel.ACTION_DELETE };
		default:
			return null;
		}
	}

	/**
	 * Whether the specified action is allowed or not.
	 * 
	 * @param action
	 *            the action code
	 * @return whether the specified action is allowed or not
	 */
	public boolean isAvalibleAction(int action) {
		// A null result means no action is allowed.
		int[] avaliableActions = getAvailableActions();
		if (avaliableActions == null) {
			return false;
		}
		for (int aAct : avaliableActions) {
			if (aAct == action) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("App:");
		buf.append(this.name);
		buf.append("(deployStatus:");
		buf.append(this.deployStatus);
		buf.append(",started:");
		buf.append(this.started);
		buf.append(",Contributions:");
		// An empty list prints "null". Otherwise each name is followed by a space, for example
		// "App:crm(deployStatus:1,started:true,Contributions:a b )".
		if (this.contributions.size() == 0) {
			buf.append("null");
		} else {
			buf.append("");
			for (ContributionModel con : this.contributions) {
				buf.append(con.getName());
				buf.append(" ");
			}
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Add module to application contributions.
	 * 
	 * @param module
	 *            the module
	 * @see com.allavan.ext.system.config.Module
	 */
	@Deprecated
	public void addModule(Module module) {
		// A null module is ignored. There is no duplicate check.
		if (module == null) {
			return;
		}
		this.modules.add(module);
	}

	/**
	 * Delete module from application contributions.
	 * 
	 * @param moduleName
	 *            the name of the module
	 * @see com.allavan.ext.system.config.Module
	 */
	@Deprecated
	public void removeModule(String moduleName) {
		// Matches on getName, not the unique name. Returning right after the remove avoids
		// ConcurrentModificationException.
		for (Module md : this.modules) {
			if (md.getName().equals(moduleName)) {
				this.modules.remove(md);
				return;
			}
		}
	}

	/**
	 * Get all Modules from application's deployed Contributions.
	 * 
	 * @return all Modules of the application
	 * @see com.allavan.ext.system.config.Module
	 */
	public List<Module> getModules() {
		return this.getModules(null);
	}

	/**
	 * Get all Modules from application's deployed Contributions.
	 * 
	 * @param locale
	 *            the locale of current situation
	 * 
	 * @return all Modules of the application
	 * @see com.allavan.ext.system.config.Module
	 */
	public List<Module> getModules(Locale locale) {

		// A new list is built on each call, so changing it does not affect this model.
		List<Module> ret = new java.util.ArrayList<Module>();
		if (this.contributions == null || this.contributions.size() == 0) {
			return ret;
		}

		// A null locale uses the JVM default for the OptionsConfig lookup.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		OptionsConfig config = OptionsConfig.getInstance(locale);
		for (ContributionModel con : this.contributions) {

			String moduleName = con.getModuleName();
			// Contributions with no module name, or a blank one, add nothing.
			if (moduleName == null || moduleName.trim().length() == 0) {
				continue;
			}
			// The check is > 0, so a name that starts with a dot is treated as a plain name. For
			// example, "Group.Mod" is resolved through OptionsConfig.
			if (moduleName.indexOf(".") > 0) {// ModuleGroup.Module
				Module md = config.findModule(con.getModuleName());
				if (md != null && !ret.contains(md)) {
					ret.add(md);
				}
			} else {
				// plain module name: look it up among the modules added through addModule
				for(Module md:this.modules) {
					if(md.getName().equals(moduleName)) {
						if(!ret.contains(md)) {
							ret.add(md);
						}
					}
				}
			}
		}
		// modules added through addModule
		if(this.modules!=null) {
			// Every added module is appended once, whether or not any contribution names it.
			for(Module md:this.modules) {
				if(!ret.contains(md)) {
					ret.add(md);
				}
			}
		}
		return ret;
	}

	/**
	 * Whether application has the specified Module of ModuleGroup.
	 * 
	 * @param moduleUniqueName
	 *            the specified module name
	 * @return true if application has the module
	 */
	public boolean hasModule(String moduleUniqueName) {
		List<Module> alldeployed = this.getModules();
		// A null name is rejected with IllegalArgumentException.
		if (moduleUniqueName == null) {
			throw new IllegalArgumentException("moduleUniqueName parameter should not be null");
		}
		for (Module md : alldeployed) {
			String uniqueName = md.getUniqueName();
			if (moduleUniqueName.equals(uniqueName)) {
				return true;
			}
			// an unqualified module name matches the part after the group prefix
			if(moduleUniqueName.indexOf(".")>0 && uniqueName.indexOf(".")==-1) {
				// For example, "Group.Mod" matches a module whose unique name is "Mod". The split
				// is at the first dot only.
				if(uniqueName.equals(moduleUniqueName.substring(moduleUniqueName.indexOf(".")+1))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Get the date of application is created.
	 */
	public Date getReadableCreateTime(){
		// A createTime of 0, as left by the no-arg constructor, gives the epoch.
		return new Date(this.createTime);
	}
	
	public boolean isSystem() {
	    return this.system;
    }

	/**
	 * Set the application is system application or not.
	 */
	public void setSystem(boolean system) {
	    this.system = system;
    }

	@Override
	public Object clone(){
		// Contributions are cloned one by one. Module objects are shared with this instance, not
		// copied.
		ApplicationModel newapp = this.shallowClone();
		if(this.contributions!=null){
			for(ContributionModel con:this.contributions){
				newapp.addContribution((ContributionModel) con.clone());
			}
		}
		if(this.modules!=null){
			for(Module module:this.modules){
				newapp.addModule(module);
			}
		}
		return newapp;
	}

	public ApplicationModel shallowClone(){
		// The constructor trims the name and derives webCtxPath from it, so this object's
		// webCtxPath is not copied. createTime is overwritten just below. A null name throws
		// NullPointerException.
		ApplicationModel newapp = new ApplicationModel(this.getName());
		newapp.setCreateTime(this.getCreateTime());
		newapp.setConfigTime(this.getConfigTime());
		newapp.setStarted(this.started);
		newapp.setDeployStatus(this.getDeployStatus());
		newapp.setStartupTime(this.getStartupTime());
		newapp.setStopTime(this.getStopTime());
		newapp.setSystem(this.isSystem());

		return newapp;
	}
}
