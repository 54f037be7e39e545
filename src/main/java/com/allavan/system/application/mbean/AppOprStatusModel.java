/*
 * Collects the outcome of one application-level operation by keeping a list of per-contribution
 * status objects and folding each one into the inherited flags as it is added.
 * addContributionStatus is the only method here that fills the list: it can clear OK and raise the
 * restart flag on the parent, but never the reverse, while the processed flag is recomputed across
 * the whole list. isNeedRestartApp and getAllMessages read the list again, so their answers depend
 * on which statuses were added before the call. deployMsgs is only stored and returned.
 */
package com.allavan.system.application.mbean;

import com.allavan.system.BaseOprStatus;
import com.allavan.system.deploy.DeployFileMsgs;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装部署单个应用的状态和信息类
 */
public class AppOprStatusModel extends BaseOprStatus {

    private static final long serialVersionUID = -6246208568964679861L;

    /**
     * Stays null until the first addContributionStatus call, so the getter can return null;
     * readers here treat null and empty alike.
     */
    private List<ContributionOprStatusModel> contributionsStatus;
    
    private DeployFileMsgs deployMsgs;
    
    public AppOprStatusModel(String name) {
        setName(name);
    }

    public AppOprStatusModel() {

    }

    public List<ContributionOprStatusModel> getContributionsStatus() {
        return contributionsStatus;
    }

    /**
     * 添加刚刚被操作的contribution的操作状态.
     * 
     * @param status contribution操作状态
     */
    public void addContributionStatus(ContributionOprStatusModel status) {
        if (contributionsStatus == null) {
            // Created lazily on first add; the capacity of 5 is only a sizing hint and the list
            // grows as needed.
            contributionsStatus = new ArrayList<ContributionOprStatusModel>(5);
        }
        contributionsStatus.add(status);
        
        // One failed contribution marks the whole application as not OK, and a later success does
        // not restore it because nothing here calls setOK(true).
        if (!status.isOK()) {
            super.setOK(false);
        }
        if (status.isNeedRestartApp()) {
            super.setNeedRestartApp(true);
        }
        // Recomputed from the full list on every add, so the parent is processed if any
        // contribution so far was; for example, statuses [false, true] give true.
        boolean processed = false;
        for (ContributionOprStatusModel conStatus : contributionsStatus) {
            if (conStatus.isProcessed()) {
                processed = true;
                break;
            }
        }
        super.setProcessed(processed);
    }

    /**
     * 判断应用的最后一次操作是否ok.
     *
     * @return true表示成功，而不应该有exception对象.
     */
    public boolean isOK() {
        return super.isOK();
    }

    /**
     * 判断是否需要重启应用.
     * 只要有一个contribution需要重启应用，该方法就返回true.
     */
    public boolean isNeedRestartApp() {
        // With no contributions, the flag stored directly on this object (for example by a
        // deployer calling setNeedRestartApp) is returned unchanged.
        if (null == contributionsStatus || contributionsStatus.size() == 0) {
            return super.isNeedRestartApp();
        }

        // Otherwise the list wins: the stored flag is overwritten with the OR of the contribution
        // flags, so a true set directly becomes false if no contribution needs a restart.
        boolean needRestart = false;
        for (ContributionOprStatusModel cs : contributionsStatus) {
            if (cs.isNeedRestartApp()) {
                needRestart = true;
                break;
            }
        }
        setNeedRestartApp(needRestart);
        return needRestart;
    }

    /**
     * 返回所有的信息：先是应用本身的信息，
     * 然后是各contribution的信息，每条以[contribution名称]开头，各占一行.
     */
    public String getAllMessages() {
        String localMessage = super.getAllMessages();

        if (contributionsStatus == null || contributionsStatus.size() == 0) {
            return localMessage;
        }

        // The application's own message comes first, followed by a newline only when that message
        // is non-empty.
        StringBuffer buf = new StringBuffer(localMessage);
        if (localMessage.length() > 0) {
            buf.append("\n");
        }
        for (ContributionOprStatusModel conStatus : contributionsStatus) {
            String contrMessage = conStatus.getAllMessages();
            // Contributions with no message are skipped, and a null name drops only the bracket
            // prefix; for example, own "done" plus contribution "a" with "ok" gives "done\n[a]
            // ok".
            if (contrMessage != null && contrMessage.length() > 0) {
                if (conStatus.getName() != null) {
                    buf.append("[");
                    buf.append(conStatus.getName());
                    buf.append("] ");
                }
                buf.append(contrMessage);
                buf.append("\n");
            }
        }
        // Removes the newline appended after the last contribution line, or after the own message
        // when no contribution added a line.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }

        return buf.toString();
    }

	public DeployFileMsgs getDeployMsgs() {
		return deployMsgs;
	}

	public void setDeployMsgs(DeployFileMsgs deployMsgs) {
		this.deployMsgs = deployMsgs;
	}
    
}
