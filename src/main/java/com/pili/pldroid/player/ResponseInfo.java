/*
 * Holds one open's URL, address, response details, phase timestamps and durations, and byte
 * counts, each set through its own setter as engine events arrive. Only the timestamps and the
 * content size can be read back through getters. The strings, response code, durations and byte
 * counts are set but only reach a reader through toString, which prints every field in declaration
 * order.
 */
package com.pili.pldroid.player;

/**
 * Timings and details of one open of a source, filled from engine events.
 */
public class ResponseInfo {

    /**
     * Strings stay null until their setter runs, and toString then prints the word null for them.
     */
    private String url;
    private String query;
    private String ip;
    private String contentType;
    /**
     * Zero until set, which toString cannot tell apart from a real code of 0.
     */
    private int responseCode;
    private long dnsStart;
    private long dnsDone;
    /**
     * Each phase keeps a start, a done and a time value. The time is stored as given and never
     * computed here from the other two, so the three agree only as far as the events that set them
     * do.
     */
    private long dnsTime;
    private long connectStart;
    private long connectSuccess;
    private long connectTime;
    private long sslStart;
    private long sslDone;
    private long sslTime;
    private long getHeadData;
    private long responseTime;
    private long firstByteDone;
    private long firstPacketTime;
    private long contentSize;
    /**
     * The byte counts have setters only and reach a reader solely through toString.
     */
    private long sendBytes;
    private long receiveBytes;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public long getDnsStart() {
        return dnsStart;
    }

    public void setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
    }

    public long getDnsDone() {
        return dnsDone;
    }

    public void setDnsDone(long dnsDone) {
        this.dnsDone = dnsDone;
    }

    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public long getConnectStart() {
        return connectStart;
    }

    public void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    public long getConnectSuccess() {
        return connectSuccess;
    }

    public void setConnectSuccess(long connectSuccess) {
        this.connectSuccess = connectSuccess;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public long getSslStart() {
        return sslStart;
    }

    public void setSslStart(long sslStart) {
        this.sslStart = sslStart;
    }

    public long getSslDone() {
        return sslDone;
    }

    public void setSslDone(long sslDone) {
        this.sslDone = sslDone;
    }

    public void setSslTime(long sslTime) {
        this.sslTime = sslTime;
    }

    public long getGetHeadData() {
        return getHeadData;
    }

    public void setGetHeadData(long getHeadData) {
        this.getHeadData = getHeadData;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public long getFirstByteDone() {
        return firstByteDone;
    }

    public void setFirstByteDone(long firstByteDone) {
        this.firstByteDone = firstByteDone;
    }

    public void setFirstPacketTime(long firstPacketTime) {
        this.firstPacketTime = firstPacketTime;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public void setSendBytes(long sendBytes) {
        this.sendBytes = sendBytes;
    }

    public void setReceiveBytes(long receiveBytes) {
        this.receiveBytes = receiveBytes;
    }

    @Override
    public String toString() {
        // Builds one line of name: value pairs joined by commas, in field order. Numbers never set
        // show as 0; for example, if setSslStart is never called, the line carries sslStart: 0.
        return "url: " + url
                + ", query: " + query
                + ", ip: " + ip
                + ", contentType: " + contentType
                + ", responseCode: " + responseCode
                + ", dnsStart: " + dnsStart
                + ", dnsDone: " + dnsDone
                + ", dnsTime: " + dnsTime
                + ", connectStart: " + connectStart
                + ", connectSuccess: " + connectSuccess
                + ", connectTime: " + connectTime
                + ", sslStart: " + sslStart
                + ", sslDone: " + sslDone
                + ", sslTime: " + sslTime
                + ", getHeadData: " + getHeadData
                + ", responseTime: " + responseTime
                + ", firstByteDone: " + firstByteDone
                + ", firstPacketTime: " + firstPacketTime
                + ", contentSize: " + contentSize
                + ", sendBytes: " + sendBytes
                + ", receiveBytes: " + receiveBytes;
    }
}
