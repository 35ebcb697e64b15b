/*
 * Carries a flat set of numeric analysis settings plus the identifiers and date they are recorded
 * against, as a mutable bean with one getter and one setter per field and no logic between them.
 * Nothing checks ranges or relations among the values, so a caller can store, say, a
 * smallThreshold above bigThreshold and it is kept as given. An unset instance holds 0.0 in every
 * double, 0 in groupmethod and sampnumber, and null in the three strings and the date, so readers
 * cannot tell an unset value from a real zero.
 */
package cn.fenrovex.agp.service.model.sor;

import java.util.Date;

public class SorDefaultAnalysisParameterArgument {
    /**
     * Fields carry no access modifier, so any class in this package can read or write them
     * directly, bypassing the setters.
     */
    double   yellowSmall;
    double     orangeMiddle;
    double     redBig;
    double     minDecay;
    double     gPacketDistance;
    double     breakToleRance;
    double     bigThreshold;
    double     smallThreshold;
    double     minTotalDecay;
    double     zPacketDistance;
    double     dPacketDistance;
    double     windowLength;
    double     minDefect;
    /**
     * groupmethod is the only long field; its setter accepts any long, negatives included, with no
     * check.
     */
    long       groupmethod;
    double     testDuration;
    String         relayId;
    String         taskId;
    String         userId;
    /**
     * The Date is kept by reference: setRecDate stores the caller's object and getRecDate hands
     * that same object back, so changing it through either side changes what this instance holds.
     */
    Date         recDate;
    double   maxdecay;
    double   maxdecay1;
    double   sampinterval;
    /**
     * sampnumber is an int while sampinterval is a double; nothing here derives one from the
     * other, so any value built from both is left to callers.
     */
    int   sampnumber;
    public void setYellowSmall(double yellowSmall) {
        this.yellowSmall = yellowSmall;
    }

    public void setOrangeMiddle(double orangeMiddle) {
        this.orangeMiddle = orangeMiddle;
    }

    public void setRedBig(double redBig) {
        this.redBig = redBig;
    }

    public void setMinDecay(double minDecay) {
        this.minDecay = minDecay;
    }

    /**
     * By the JavaBeans naming rule, getGPacketDistance and setGPacketDistance describe a property
     * named GPacketDistance, which differs from the field name gPacketDistance, so tools that map
     * by that rule use the capitalised key; the same holds for the ZPacketDistance and
     * DPacketDistance pairs.
     */
    public void setGPacketDistance(double gPacketDistance) {
        this.gPacketDistance = gPacketDistance;
    }

    public void setBreakToleRance(double breakToleRance) {
        this.breakToleRance = breakToleRance;
    }

    public void setBigThreshold(double bigThreshold) {
        this.bigThreshold = bigThreshold;
    }

    public void setSmallThreshold(double smallThreshold) {
        this.smallThreshold = smallThreshold;
    }

    public void setMinTotalDecay(double minTotalDecay) {
        this.minTotalDecay = minTotalDecay;
    }

    public void setZPacketDistance(double zPacketDistance) {
        this.zPacketDistance = zPacketDistance;
    }

    public void setDPacketDistance(double dPacketDistance) {
        this.dPacketDistance = dPacketDistance;
    }

    public void setWindowLength(double windowLength) {
        this.windowLength = windowLength;
    }

    public void setMinDefect(double minDefect) {
        this.minDefect = minDefect;
    }

    public void setGroupmethod(long groupmethod) {
        this.groupmethod = groupmethod;
    }

    public void setTestDuration(double testDuration) {
        this.testDuration = testDuration;
    }

    public void setRelayId(String relayId) {
        this.relayId = relayId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRecDate(Date recDate) {
        this.recDate = recDate;
    }

    public void setMaxdecay(double maxdecay) {
        this.maxdecay = maxdecay;
    }

    public void setMaxdecay1(double maxdecay1) {
        this.maxdecay1 = maxdecay1;
    }

    public void setSampinterval(double sampinterval) {
        this.sampinterval = sampinterval;
    }

    public void setSampnumber(int sampnumber) {
        this.sampnumber = sampnumber;
    }

    public double getYellowSmall() {
        return yellowSmall;
    }

    public double getOrangeMiddle() {
        return orangeMiddle;
    }

    public double getRedBig() {
        return redBig;
    }

    public double getMinDecay() {
        return minDecay;
    }

    public double getGPacketDistance() {
        return gPacketDistance;
    }

    public double getBreakToleRance() {
        return breakToleRance;
    }

    public double getBigThreshold() {
        return bigThreshold;
    }

    public double getSmallThreshold() {
        return smallThreshold;
    }

    public double getMinTotalDecay() {
        return minTotalDecay;
    }

    public double getZPacketDistance() {
        return zPacketDistance;
    }

    public double getDPacketDistance() {
        return dPacketDistance;
    }

    public double getWindowLength() {
        return windowLength;
    }

    public double getMinDefect() {
        return minDefect;
    }

    public long getGroupmethod() {
        return groupmethod;
    }

    public double getTestDuration() {
        return testDuration;
    }

    public String getRelayId() {
        return relayId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getRecDate() {
        return recDate;
    }

    public double getMaxdecay() {
        return maxdecay;
    }

    public double getMaxdecay1() {
        return maxdecay1;
    }

    public double getSampinterval() {
        return sampinterval;
    }

    public int getSampnumber() {
        return sampnumber;
    }
}
