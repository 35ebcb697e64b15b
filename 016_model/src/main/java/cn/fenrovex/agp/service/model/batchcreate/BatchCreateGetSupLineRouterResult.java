/*
 * Carries the outcome of a route search: success and message, the echoed unique id, two boolean
 * flags, and four lists of MobileDictionary entries. The lists are split into main nodes and paths
 * and branch nodes and paths. Booleans default to false and lists to null until set.
 */
package cn.fenrovex.agp.service.model.batchcreate;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

public class BatchCreateGetSupLineRouterResult {
	private boolean succeed;
    private String message;
    private String uniqueId;
    /**
     * Primitive booleans, so a result built without calling their setters reports false for both
     * flags.
     */
    private boolean hasArrived;
    private boolean hasMaybe;
    private List<MobileDictionary> nodes;
    private List<MobileDictionary> paths;
    /**
     * The branch lists are kept apart from nodes and paths, so a reader has to merge the two sets
     * itself if it wants them together.
     */
    private List<MobileDictionary> branchNodes;
    private List<MobileDictionary> branchPaths;
    
    /**
     * A static nested holder, so it can be created without any result instance. It exposes its two
     * lists as public fields with no accessors.
     */
    public static class PathSeg
    {
    	public List<MobileDictionary> points;
        public List<MobileDictionary> segments;
    }
    
	public boolean isSucceed() {
		return succeed;
	}
	public String getMessage() {
		return message;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public boolean isHasArrived() {
		return hasArrived;
	}
	public boolean isHasMaybe() {
		return hasMaybe;
	}
	public List<MobileDictionary> getNodes() {
		return nodes;
	}
	public List<MobileDictionary> getPaths() {
		return paths;
	}
	public List<MobileDictionary> getBranchNodes() {
		return branchNodes;
	}
	public List<MobileDictionary> getBranchPaths() {
		return branchPaths;
	}
	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public void setHasArrived(boolean hasArrived) {
		this.hasArrived = hasArrived;
	}
	public void setHasMaybe(boolean hasMaybe) {
		this.hasMaybe = hasMaybe;
	}
	public void setNodes(List<MobileDictionary> nodes) {
		this.nodes = nodes;
	}
	public void setPaths(List<MobileDictionary> paths) {
		this.paths = paths;
	}
	public void setBranchNodes(List<MobileDictionary> branchNodes) {
		this.branchNodes = branchNodes;
	}
	public void setBranchPaths(List<MobileDictionary> branchPaths) {
		this.branchPaths = branchPaths;
	}
	
}
