/*
 * Records one method's class, name and execution time as a string, set once through the
 * constructor and printed space-separated by toString.
 */
package com.fenvolin.lib.analysis.state;

public class MethodMsg extends AbsState {
    public String className;//方法所在的类名
    public String methodName;//方法名
    public String executionTime;//该方法的执行时间

    public MethodMsg(String className, String methodName, String executionTime) {
        this.methodName = methodName;
        this.className = className;
        this.executionTime = executionTime;
    }

    @Override
    public String toString() {
        return " className=" + className + " methodName=" + methodName + " executionTime=" + executionTime;
    }
}
