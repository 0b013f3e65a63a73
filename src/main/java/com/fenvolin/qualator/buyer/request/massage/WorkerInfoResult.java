package com.fenvolin.qualator.buyer.request.massage;

import java.util.HashMap;

/**
 * A massage worker's working hours ("H:mm") and, by day ("yyyy-MM-dd"), the times already booked.
 */
public class WorkerInfoResult {

    private String startTime;
    private String endTime;
    private HashMap workerMap = new HashMap();

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public HashMap getWorkerMap() {
        return workerMap;
    }

    public void setWorkerMap(HashMap workerMap) {
        this.workerMap = workerMap;
    }
}
