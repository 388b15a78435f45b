/*
 * Serializable record of the current user as CacheHelper stores it. Its setters are protected, so
 * only this package and subclasses fill it, and toString leaves out bundleid, attribute and
 * lastAliveTime.
 */
package com.zenratra.auth.data;

import com.zenratra.auth.STYPE;

import java.io.Serializable;

public class YFUser implements Serializable {

    private String userid;

    private STYPE stype;

    private String saccount;

    private String idfa;

    private String bundleid;

    private String attribute;

    /**
     * Milliseconds since the epoch of the last saved auth or alive notice; it is zero until
     * setLastAliveTime runs.
     */
    private long lastAliveTime;

    public String getUserid() {
        return userid;
    }

    protected void setUserid(String userid) {
        this.userid = userid;
    }

    public STYPE getStype() {
        return stype;
    }

    protected void setStype(STYPE stype) {
        this.stype = stype;
    }

    public String getSaccount() {
        return saccount;
    }

    protected void setSaccount(String saccount) {
        this.saccount = saccount;
    }

    public String getIdfa() {
        return idfa;
    }

    protected void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getBundleid() {
        return bundleid;
    }

    protected void setBundleid(String bundleid) {
        this.bundleid = bundleid;
    }

    public String getAttribute() {
        return attribute;
    }

    protected void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    protected void setLastAliveTime() {
        lastAliveTime = System.currentTimeMillis();
    }

    protected boolean needUpdateAliveTime() {
        long now = System.currentTimeMillis();
        // Ten days in milliseconds: 10*24*60*60*1000 = 864,000,000, which still fits in int
        // arithmetic before widening to long. A user saved eleven days ago gives a difference of
        // 950,400,000, which is above this, so a notice is due.
        long space = 10 * 24 * 60 * 60 * 1000;
        return now - lastAliveTime > space;
    }

    @Override
    public String toString() {
        return "YFUser{" +
                "userid='" + userid + '\'' +
                ", stype=" + stype +
                ", saccount='" + saccount + '\'' +
                ", idfa='" + idfa + '\'' +
                '}';
    }
}
