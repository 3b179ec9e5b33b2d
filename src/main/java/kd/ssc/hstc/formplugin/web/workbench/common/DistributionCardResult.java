package kd.ssc.hstc.formplugin.web.workbench.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributionCardResult {
    /**
     * sum, add and residue are set independently. Nothing here keeps sum equal to add plus residue
     * or to any map total.
     */
    private int sum=0;
    /**
     * add(今日新增)
     */
    private int add=0;
    /**
     * residue(昨日遗留)
     */
    private int residue=0;

    private Map<Long, ToDoTask> billtypeMap=new ConcurrentHashMap<>();


    public Map<Long, Integer> getToDoMap() {
        return toDoMap;
    }

    public void setToDoMap(Map<Long, Integer> toDoMap) {
        this.toDoMap = toDoMap;
    }

    public Map<Long, Integer> getPauseMap() {
        return pauseMap;
    }

    public void setPauseMap(Map<Long, Integer> pauseMap) {
        this.pauseMap = pauseMap;
    }

    public Map<Long, Integer> getOverdueMap() {
        return overdueMap;
    }

    public void setOverdueMap(Map<Long, Integer> overdueMap) {
        this.overdueMap = overdueMap;
    }

    public Map<Long, Integer> getDoneMap() {
        return doneMap;
    }

    public void setDoneMap(Map<Long, Integer> doneMap) {
        this.doneMap = doneMap;
    }

    /**
     * 待办
     */
    private Map<Long,Integer> toDoMap=new ConcurrentHashMap<>();
    /**
     * 暂停
     */
    private Map<Long,Integer> pauseMap=new ConcurrentHashMap<>();
    /**
     * 超时
     */
    private Map<Long,Integer> overdueMap=new ConcurrentHashMap<>();
    /**
     * 完成
     */
    private Map<Long,Integer> doneMap=new ConcurrentHashMap<>();

    /**
     * Keyed by String, and ConcurrentHashMap keeps no insertion order. ChartInfo.seq is therefore
     * the only ordering a chart point carries.
     */
    private Map<String, ChartInfo> chartMap=new ConcurrentHashMap<>();



    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public int getResidue() {
        return residue;
    }

    public void setResidue(int residue) {
        this.residue = residue;
    }

    public Map<Long, ToDoTask> getBilltypeMap() {
        return billtypeMap;
    }

    public void setBilltypeMap(Map<Long, ToDoTask> billtypeMap) {
        this.billtypeMap = billtypeMap;
    }

    public Map<String, ChartInfo> getChartMap() {
        return chartMap;
    }

    public void setChartMap(Map<String, ChartInfo> chartMap) {
        this.chartMap = chartMap;
    }

    /**
     * One chart point. seq and weekday are fixed by the constructor, while the three counts have
     * setters so they can be updated after the point is created.
     */
    public static class ChartInfo{
        // 1.weekDay
        // 2.今日新增
        // 3.昨日遗留
        // 4.今日完成
        private int seq;
        private String weekday;
        private int addtoday;
        private int yesterdayremain;
        private int done;

        public ChartInfo(int seq, String weekday, int addtoday, int yesterdayremain, int done) {

            this.seq = seq;
            this.weekday = weekday;
            this.addtoday = addtoday;
            this.yesterdayremain = yesterdayremain;
            this.done = done;
        }

        public void setAddtoday(int addtoday) {
            this.addtoday = addtoday;
        }

        public void setYesterdayremain(int yesterdayremain) {
            this.yesterdayremain = yesterdayremain;
        }

        public void setDone(int done) {
            this.done = done;
        }

        public String getWeekday() {
            return weekday;
        }

        public int getAddtoday() {
            return addtoday;
        }

        public int getYesterdayremain() {
            return yesterdayremain;
        }

        public int getDone() {
            return done;
        }

        public int getSeq() {
            return seq;
        }
    }
}
