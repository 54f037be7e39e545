/*
 * Group entry built on TargetEnv that holds cluster admin settings and a list of member
 * ServerModels. getServers swaps each stored entry for the server DomainManager reports under the
 * same name. Counting, toString and clone work on the stored list directly. Groups compare by name
 * ignoring case, and clone copies the settings and clones each server.
 */
package com.allavan.system.group.mbean;

import com.allavan.system.TargetEnv;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.impl.deploy.DomainManager;

import java.util.ArrayList;
import java.util.List;

/**
 * GROUP model
 */
public class GroupModel extends TargetEnv implements Comparable<GroupModel>,Cloneable {
    private static final long serialVersionUID = 343455399626146903L;
    private boolean isCluster = false;
    private String clusterAdminServerIP;
    private String clusterAdminServerPort;
    /**
     * Starts empty with room for three servers; setServers can replace it, even with null.
     */
    private List<ServerModel> servers = new ArrayList<ServerModel>(3);
    
    public GroupModel() {
        super();
    }
    public GroupModel(String name) {
        super(name, true);
    }

    public List<ServerModel> getServers() {
        if(servers == null) servers = new ArrayList<ServerModel>(3);
        
        try{
            ArrayList<ServerModel> realServers = new ArrayList<ServerModel>();
            
            for(ServerModel server:servers){
                // Each stored server is resolved by name, and those DomainManager does not find
                // are dropped. So stored [s1, s2] with only s1 found returns just the resolved s1.
                ServerModel realServer = DomainManager.getActualServer(server.getName());
                if(realServer != null){
                    realServers.add(realServer);
                }
            }
        
            // The resolved list is a new list. When nothing resolves or a lookup throws, the
            // stored list itself is returned, so changes to it alter this group.
            if(realServers.size() > 0) return realServers;
        }catch(Exception e){}
        
        return servers;
    }
    public void clear(){
        if(servers != null) servers.clear();
    }
    /**
     * After null is set, only getServers, clear and clone tolerate it; the other list methods
     * dereference the field directly.
     */
    public void setServers(List<ServerModel> servers) {
        this.servers = servers;
    }
    public void addServer(ServerModel server){
        servers.add(server);
    }
    public void removeServer(ServerModel server){
        servers.remove(server);
    }
    public void removeServer(String serverName){        
        // Removes only the first server with a matching name. The break also ends the loop before
        // the for-each iterator sees the changed list and throws ConcurrentModificationException.
        for(ServerModel server:servers){
            if(serverName.equals(server.getName())){
                servers.remove(server);
                break;
            }
        }
    }
    /**
     * Counts stored entries, not the resolved ones getServers may return.
     */
    public int serverNum(){
        return servers.size();
    }
    
    public int getServerNum(){
        return serverNum();
    }
    public boolean hasServers(){
        if(servers.size() > 0) return true;
        else return false;
    }
    
    public int compareTo(GroupModel o) {        
        // Case-insensitive, so "alpha" sorts before "Beta".
        return this.getName().compareToIgnoreCase(o.getName());
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setCluster(boolean isCluster) {
        this.isCluster = isCluster;
    }
    
    public GroupModel clone(){
        GroupModel clonedOne = new GroupModel(getName());
        clonedOne.setType(getType());
        clonedOne.setVersion(getVersion());
        clonedOne.setCluster(this.isCluster());
        clonedOne.setClusterAdminServerIP(getClusterAdminServerIP());
        clonedOne.setClusterAdminServerPort(getClusterAdminServerPort());
        if(servers != null){
            // Reads the stored field rather than getServers, so the clone holds clones of the
            // stored servers, not of resolved ones.
            for(ServerModel server:servers){
                clonedOne.addServer(server.clone());
            }    
        }
        return clonedOne;
    }
    
    public String toString(){
        StringBuffer buf = new StringBuffer(getName());
        
        // Gives "g1(s1,s2)" for two members and just "g1" when the list is empty.
        if(servers.size() > 0){
            buf.append("(");
            boolean isFirst = true;
            for(ServerModel srv:servers){
                if(isFirst){
                    isFirst = false;
                }else{
                    buf.append(",");
                }
                buf.append(srv.getName());
            }
            buf.append(")");
        }
        
        return buf.toString();        
    }
    public boolean isGroup() {
    	return true;
    }
	public String getClusterAdminServerIP() {
		return clusterAdminServerIP;
	}
	public void setClusterAdminServerIP(String clusterAdminServerIP) {
		this.clusterAdminServerIP = clusterAdminServerIP;
	}
	public String getClusterAdminServerPort() {
		return clusterAdminServerPort;
	}
	public void setClusterAdminServerPort(String clusterAdminServerPort) {
		this.clusterAdminServerPort = clusterAdminServerPort;
	}
}
