/*
 * A bill type on the distribution board and its count of tasks to audit.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

/**
 * 单据类型待办
 */
public class ToDoTask {

    private long id;

    private String name;

    private int num;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
