/*
 * Severity levels passed to ILogicLog.logMessage.
 */
package cn.fenrovex.agp.service.model.logicservice;

public enum LogicLogLevel {
    Info,
    Debug,
    Warning,
    Error;
}
