/*
 * Stand-in for the platform's request context: the scheduler hands one to each task run. The
 * plug-ins here only pass it on, so it carries nothing.
 */
package kd.bos.context;

public class RequestContext {
}
