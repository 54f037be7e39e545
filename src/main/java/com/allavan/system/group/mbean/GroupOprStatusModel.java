/*
 * Collects per-server operation results into one group result. Each call to addServerStatus folds
 * that server's OK, restart and processed flags into the inherited status. The getters then
 * recompute or merge over the collected list, covering the restart flag, the combined message text
 * and the deployment messages.
 */
package com.allavan.system.group.mbean;

import com.allavan.system.BaseOprStatus;
import com.allavan.system.deploy.DeployFileMsgs;
import com.allavan.system.server.mbean.ServerOprStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 组操作状态model
 *
 */
public class GroupOprStatusModel extends BaseOprStatus {
    private static final long serialVersionUID = -94375404856365964L;
	
    /**
     * Stays null until the first addServerStatus call, so getServersStatus can return null.
     */
    private List<ServerOprStatusModel> serversStatus; 
    
    public GroupOprStatusModel(String name) {
        super();
        setName(name);
    }
    public GroupOprStatusModel(){
        super();
    }
    
    public List<ServerOprStatusModel> getServersStatus() {
        return serversStatus;
    }

    /**
     * 添加服务器级事件
     * @param status
     */
    public void addServerStatus(ServerOprStatusModel status) {
        if(serversStatus == null) serversStatus = new ArrayList<ServerOprStatusModel>(5);
        serversStatus.add(status);
        
        // OK is only ever cleared here, so one failing server keeps the group failed.
        if(!status.isOK()){
            super.setOK(false);
        }
        
        if(status.isNeedRestartApp()){
            super.setNeedRestartApp(true);
        }
        
        // This is recomputed over the whole list on each add, so it overwrites any processed value
        // set directly on the group.
        boolean processed = false;
        for(ServerOprStatusModel srvStatus:serversStatus){
            if(srvStatus.isProcessed()){
                processed = true;
                break;
            }
        }
        super.setProcessed(processed);
    }

    public boolean isOK() {
        return super.isOK();
    }
    
    public boolean isNeedRestartApp(){
        // With no server entries, the stored flag decides. Otherwise the list decides and
        // overwrites the stored flag, so a group-level true becomes false when no server needs a
        // restart.
        if(null == serversStatus || serversStatus.size() == 0) return super.isNeedRestartApp();
        boolean needRestart = false;
        
        for(ServerOprStatusModel serverStatus:serversStatus){
            if(serverStatus.isNeedRestartApp()){
               needRestart = true;
               break;
            }
        }
        setNeedRestartApp(needRestart);
        return needRestart;
    }
    
    public String getAllMessages() {
        String localMessage = super.getAllMessages();
        if(serversStatus == null || serversStatus.size() == 0) return localMessage;
        
        StringBuffer buf = new StringBuffer(localMessage);
        // The newline only separates the group's own text from the server lines that follow.
        if(localMessage.length() > 0) buf.append("\n");
        
        for(ServerOprStatusModel status:serversStatus){
            String serverMessage = status.getAllMessages();
            if(serverMessage != null && serverMessage.length() > 0){
                if(status.getName() != null){
                    buf.append("[");
                    buf.append(status .getName());
                    buf.append("] ");
                }
                buf.append(status.getAllMessages());
                buf.append("\n");
            }
        }
        //去掉最后一个\n
        if(buf.length() > 0) buf.setLength(buf.length() - 1);
        return buf.toString();
    }
    
    public DeployFileMsgs getDeployMsgs(){
        DeployFileMsgs msgs = null;
        
        if(serversStatus != null){
            for(ServerOprStatusModel server:serversStatus){
                if(server.getDeployMsgs() != null){
                    // The first non-null DeployFileMsgs found becomes the accumulator that later
                    // ones are merged into. The result is null when there are no servers or none
                    // has messages.
                    if(msgs == null){
                        msgs = server.getDeployMsgs();
                    }else{
                        msgs.merge(server.getDeployMsgs());
                    }
                }
            }
            return msgs;
        }else{
            return null;
        }
    }
}
