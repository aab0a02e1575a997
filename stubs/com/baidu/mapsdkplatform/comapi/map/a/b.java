/*
 * Stand-in for an internal interface of the Baidu map SDK (the trace controller's listener that
 * a TraceOverlay holds in mListener). Nothing calls it, so it has no members.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

public interface b {
}
