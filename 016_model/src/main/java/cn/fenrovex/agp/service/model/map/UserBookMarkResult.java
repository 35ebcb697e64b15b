/*
 * Result holder whose status reads "Failed" until setStatus runs; the public bookMarks list can be
 * used directly as well as through its accessors.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class UserBookMarkResult {

    private String status = "Failed";
    public List<UserBookMark> bookMarks;

    public void setStatus(String _status) {
        this.status = _status;
    }

    public void setBookMarks(List<UserBookMark> _bookMarks) {
        this.bookMarks = _bookMarks;
    }

    public String getStatus() {
        return this.status;
    }

    public List<UserBookMark> getBookMarks() {
        return this.bookMarks;
    }
}
