/*
 * Holds one status string that reads "Failed" until a caller sets another value.
 */
package cn.fenrovex.agp.service.model.map;

public class StatusResult {
    private String status = "Failed";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
